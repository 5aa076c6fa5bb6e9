/*
 * Holds the access points of one Wi-Fi scan as built by the Wi-Fi service, and swaps a null list
 * for an empty one so callers can always iterate.
 */
package com.zennoza.android.sdk.services.resources.wifi;

import java.util.ArrayList;
import java.util.List;

/**
 * The access points of one Wi-Fi scan.
 */
public class WifiReading {

    /**
     * Never null.
     */
    private final List<AccessPoint> accessPointsList;

    public WifiReading(List<AccessPoint> accessPointsList) {
        // The given list is kept, not copied, so later changes to it show through
        // getAccessPointsList.
        this.accessPointsList = accessPointsList == null
                ? new ArrayList<AccessPoint>()
                : accessPointsList;
    }

    public List<AccessPoint> getAccessPointsList() {
        return accessPointsList;
    }

    @Override
    public String toString() {
        return "WifiReading{" +
                "accessPointsList=" + accessPointsList +
                '}';
    }
}

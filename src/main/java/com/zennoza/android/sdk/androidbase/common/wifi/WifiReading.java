/*
 * Wraps an ordered list of AccessPoint. The list can be set whole or built one entry at a time.
 * Two readings are equal when their lists hold equal access points in the same order.
 */
package com.zennoza.android.sdk.androidbase.common.wifi;

import io.protostuff.Tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The access points seen in one Wi-Fi scan, in scan order.
 */
public class WifiReading implements Serializable {

    private static final long serialVersionUID = 5846034073426251755L;

    @Tag(1)
    private List<AccessPoint> accessPointsList;

    public WifiReading() {
    }

    public List<AccessPoint> getAccessPointsList() {
        return accessPointsList;
    }

    /**
     * Stores the given list itself. If it comes from Arrays.asList or
     * Collections.unmodifiableList, a later addAccessPoint throws UnsupportedOperationException.
     */
    public WifiReading setAccessPointsList(List<AccessPoint> accessPointsList) {
        this.accessPointsList = accessPointsList;
        return this;
    }

    /**
     * Appends to the list, creating it first when none is set.
     */
    public WifiReading addAccessPoint(AccessPoint accessPoint) {
        // The list is created only on the first add. A reading with no points added keeps a null
        // list, and a null list equals only another null list, not an empty one.
        if (accessPointsList == null) {
            accessPointsList = new ArrayList<>();
        }
        accessPointsList.add(accessPoint);
        return this;
    }

    @Override
    public String toString() {
        return "WifiReading{" +
                "accessPointsList=" + accessPointsList +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WifiReading that = (WifiReading) o;

        // List.equals compares element by element in order, so the same access points in a
        // different order give unequal readings.
        return accessPointsList != null ? accessPointsList.equals(that.accessPointsList) : that.accessPointsList == null;
    }

    @Override
    public int hashCode() {
        return accessPointsList != null ? accessPointsList.hashCode() : 0;
    }
}

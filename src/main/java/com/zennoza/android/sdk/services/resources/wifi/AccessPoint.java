package com.zennoza.android.sdk.services.resources.wifi;

import android.net.wifi.ScanResult;

import java.io.Serializable;

import io.protostuff.Tag;

/**
 * One access point seen in a Wi-Fi scan. Also stored inside a WifiScan, hence Serializable and
 * tagged.
 */
public class AccessPoint implements Serializable {

    private static final long serialVersionUID = -2480273016926483265L;

    /**
     * Tag numbers identify fields in stored scans, so changing or reusing one breaks reading scans
     * stored under the old numbers.
     */
    @Tag(1)
    private String bssid;

    @Tag(2)
    private String ssid;

    /**
     * Signal level in dBm.
     */
    @Tag(3)
    private int signalStrength;

    /**
     * Channel frequency in MHz.
     */
    @Tag(4)
    private int signalFrequency;

    /**
     * Leaves every field unset; used when the object is read back from storage.
     */
    public AccessPoint() {

    }

    /**
     * Copies the four values, so the access point keeps no reference to the ScanResult itself.
     */
    public AccessPoint(ScanResult scanResult) {
        this.bssid = scanResult.BSSID;
        this.ssid = scanResult.SSID;
        this.signalStrength = scanResult.level;
        this.signalFrequency = scanResult.frequency;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public int getSignalFrequency() {
        return signalFrequency;
    }

    @Override
    public String toString() {
        return "AccessPoint{" +
                "bssid='" + bssid + '\'' +
                ", ssid='" + ssid + '\'' +
                ", signalStrength=" + signalStrength +
                ", signalFrequency=" + signalFrequency +
                '}';
    }
}

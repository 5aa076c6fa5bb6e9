/*
 * Holds one scanned access point: bssid, signal level, an optional ssid and a frequency, each set
 * through a chained setter. Equality and hashing use all four values.
 */
package com.zennoza.android.sdk.androidbase.common.wifi;

import io.protostuff.Tag;

import java.io.Serializable;

/**
 * One access point seen in a Wi-Fi scan.
 */
public class AccessPoint implements Serializable {

    /**
     * A fixed serialVersionUID lets instances serialized earlier still deserialize.
     */
    private static final long serialVersionUID = 2071027611364866199L;

    /**
     * Nullable String; no format check is made on the bssid here.
     */
    @Tag(1)
    private String bssid;
    /**
     * Signal level in dBm.
     */
    @Tag(2)
    private int signalStrength;
    /**
     * Sent only when the server asked for extra scan info on the single-request path.
     */
    @Tag(3)
    private String ssid;
    /**
     * Channel frequency in MHz; 0 when not sent.
     */
    @Tag(4)
    private int signalFrequency;

    public AccessPoint() {
    }

    public String getBssid() {
        return bssid;
    }

    public AccessPoint setBssid(String bssid) {
        this.bssid = bssid;
        return this;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public AccessPoint setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
        return this;
    }

    public String getSsid() {
        return ssid;
    }

    public AccessPoint setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public int getSignalFrequency() {
        return signalFrequency;
    }

    public AccessPoint setSignalFrequency(int signalFrequency) {
        this.signalFrequency = signalFrequency;
        return this;
    }

    @Override
    public String toString() {
        return "AccessPoint{" +
                "bssid='" + bssid + '\'' +
                ", signalStrength=" + signalStrength +
                ", ssid='" + ssid + '\'' +
                ", signalFrequency=" + signalFrequency +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccessPoint that = (AccessPoint) o;

        // Every field is compared, signal level included. The same bssid seen at -50 and at -55
        // dBm gives two unequal access points, so a set of them can hold one bssid more than once.
        // The ints are checked first, then the nullable strings, where null equals only null.
        if (signalStrength != that.signalStrength) return false;
        if (signalFrequency != that.signalFrequency) return false;
        if (bssid != null ? !bssid.equals(that.bssid) : that.bssid != null) return false;
        return ssid != null ? ssid.equals(that.ssid) : that.ssid == null;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with multiplier 31, using 0 for a null string,
        // so equal access points always hash alike.
        int result = bssid != null ? bssid.hashCode() : 0;
        result = 31 * result + signalStrength;
        result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
        result = 31 * result + signalFrequency;
        return result;
    }
}

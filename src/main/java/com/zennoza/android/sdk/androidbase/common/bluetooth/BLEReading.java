/*
 * Wraps one Set of BLEDevice. setBLEDevices stores the caller's set itself, not a copy, so later
 * changes to that set show through in this reading.
 */
package com.zennoza.android.sdk.androidbase.common.bluetooth;

import io.protostuff.Tag;

import java.io.Serializable;
import java.util.Set;

/**
 * The beacons seen in one BLE scan.
 */
public class BLEReading implements Serializable {

    private static final long serialVersionUID = 7803686832832670778L;

    @Tag(1)
    private Set<BLEDevice> bleDevices;

    public BLEReading() {
    }

    public Set<BLEDevice> getBLEDevices() {
        return bleDevices;
    }

    public BLEReading setBLEDevices(Set<BLEDevice> bleDevices) {
        this.bleDevices = bleDevices;
        return this;
    }

    @Override
    public String toString() {
        return "BLEReading{" +
                "bleDevices=" + bleDevices +
                '}';
    }

    /**
     * Two readings are equal when both sets are null or the sets hold equal devices. By
     * BLEDevice.equals that means the same addresses, whatever their rssi.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BLEReading that = (BLEReading) o;

        return bleDevices != null ? bleDevices.equals(that.bleDevices) : that.bleDevices == null;
    }

    @Override
    public int hashCode() {
        return bleDevices != null ? bleDevices.hashCode() : 0;
    }
}

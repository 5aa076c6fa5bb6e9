/*
 * Holds a snapshot of the BLE devices from one scan, copied in when constructed and then exposed
 * read-only.
 */
package com.zennoza.android.sdk.services.resources.bluetooth;

import com.zennoza.android.sdk.services.resources.bluetooth.impl.BLEService;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class BLEReading {


    /**
     * LinkedHashSet keeps the input set's iteration order and drops entries that are equal under
     * BleDevice's equals and hashCode.
     */
    private final Set<BLEService.BleDevice> scannedDevices = new LinkedHashSet<>();

    public BLEReading(Set<BLEService.BleDevice> set) {
        scannedDevices.addAll(set);
    }


    public Set<BLEService.BleDevice> getScannedDevices() {
        // Callers get a read-only view, so they cannot add or remove devices.
        return Collections.unmodifiableSet(scannedDevices);
    }

}

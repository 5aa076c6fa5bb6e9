/*
 * Lazily creates one process-wide IBLEService and returns that same instance on every call.
 */
package com.zennoza.android.sdk.services.resources.bluetooth;

import android.content.Context;

import com.zennoza.android.sdk.services.resources.bluetooth.impl.BLEService;

import java.util.concurrent.atomic.AtomicReference;

public class BLEServices {
    private static AtomicReference<IBLEService> singletonBluetoothServiceReference = new AtomicReference<>();

    public static IBLEService getBleService(Context applicationContext) {
        // compareAndSet stores the instance only while the slot is empty, so the first caller's
        // instance wins. Later calls get that instance, and the context they pass is ignored.
        singletonBluetoothServiceReference.compareAndSet(null, new BLEService(applicationContext));
        return singletonBluetoothServiceReference.get();
    }
}

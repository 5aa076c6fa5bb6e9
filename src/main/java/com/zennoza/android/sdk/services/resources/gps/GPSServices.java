/*
 * Keeps one process-wide IGPSService in a static atomic reference.
 */
package com.zennoza.android.sdk.services.resources.gps;

import android.content.Context;

import com.zennoza.android.sdk.services.resources.gps.impl.GPSService;

import java.util.concurrent.atomic.AtomicReference;

public class GPSServices {

    private static AtomicReference<IGPSService> gpsReference = new AtomicReference<>();

    // get the shared GPS service, creating it on first use
    public static IGPSService getGpsService(Context applicationContext) {
        // Stores only into an empty reference, so racing and later callers all get the first
        // stored instance, bound to the first caller's context.
        gpsReference.compareAndSet(null, new GPSService(applicationContext));
        return gpsReference.get();
    }
}

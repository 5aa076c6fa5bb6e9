/*
 * Reports whether a location provider is switched on. A missing location service, or any thrown
 * error such as a security exception, yields false.
 */
package com.zennoza.android.sdk.common.internal.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * Location provider state.
 */
public class GPSUtils {

    private GPSUtils() {
    }

    /**
     * @return true when the network or the GPS location provider is enabled
     */
    public static boolean isGPSEnabled(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Either provider is enough, and the GPS provider is queried only when the network
            // provider is off.
            return locationManager != null
                    && (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        } catch (Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
            return false;
        }
    }
}

package com.zennoza.android.sdk.common.internal.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * Wi-Fi state.
 */
public class WifiUtils {

    private WifiUtils() {
    }

    /**
     * Calls the hidden {@code WifiManager.isWifiApEnabled()} by reflection.
     *
     * @return true when the device is a Wi-Fi hotspot; false when it is not or it cannot be told
     */
    public static boolean isWifiInHotspotMode(Context context) {
        // Any failure of the lookup or the call ends in false, so false can mean either no hotspot
        // or no answer.
        try {
            // The application context keeps the service from being tied to an activity's lifetime.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return false;
            }
            Method isWifiApEnabled = wifiManager.getClass().getMethod("isWifiApEnabled");
            isWifiApEnabled.setAccessible(true);
            // Boolean.TRUE.equals turns a null or non-Boolean result into false.
            return Boolean.TRUE.equals(isWifiApEnabled.invoke(wifiManager));
        } catch (Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
            return false;
        }
    }
}

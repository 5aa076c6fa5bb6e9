/*
 * Reports whether the active network is connected. A missing service, or any thrown error, is read
 * as no connectivity.
 */
package com.zennoza.android.sdk.common.internal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity state.
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * @return true when the active network is connected
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service counts as offline rather than failing.
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network this is null, and a network that is still connecting does not
            // count.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
            return false;
        }
    }
}

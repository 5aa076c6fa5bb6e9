package com.zennoza.android.sdk.common.internal.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Permissions and manifest data of the host application.
 */
public class PackageUtils {

    /**
     * Permissions the SDK checks by name.
     */
    public enum Permissions {
        /**
         * Each constant carries the manifest string that isGranted checks.
         */
        BLUETOOTH(Manifest.permission.BLUETOOTH),
        BLUETOOTH_ADMIN(Manifest.permission.BLUETOOTH_ADMIN);

        private final String name;

        Permissions(String name) {
            this.name = name;
        }

        /**
         * @return the manifest permission string
         */
        public String getName() {
            return name;
        }
    }

    private PackageUtils() {
    }

    /**
     * @return true when fine or coarse location is granted
     */
    public static boolean isLocationPermissionsAvailable(Context context) {
        // Either location permission is enough.
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * @return true when any of the given permissions is not granted
     */
    public static boolean isPermissionDenied(Context context, Permissions... permissions) {
        // With no permissions given, nothing is denied and the result is false.
        for (Permissions permission : permissions) {
            if (!isGranted(context, permission.getName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isGranted(Context context, String permission) {
        // Not guarded against a null context, which throws here. Outside an IPC call, the check is
        // against this application itself.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return the host application's manifest meta-data, or null when it has none or it cannot be
     * read
     */
    public static Bundle getApplicationMetaData(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data.
            return applicationInfo.metaData;
        } catch (Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
            return null;
        }
    }
}

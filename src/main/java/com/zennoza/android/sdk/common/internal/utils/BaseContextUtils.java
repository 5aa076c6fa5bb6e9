package com.zennoza.android.sdk.common.internal.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;


/**
 * Static facts about the SDK, the host application and the device.
 */
public class BaseContextUtils {

    /**
     * The SDK's own version, sent with every internal broadcast.
     */
    private static final String SDK_VERSION = "1.0.0";

    /**
     * Volatile so that a value written by initDebugMode on one thread is seen by every other
     * thread. It stays false until initDebugMode runs.
     */
    private static volatile boolean debuggable = false;

    private BaseContextUtils() {
    }

    /**
     * @return true once {@link #initDebugMode(Context)} has found the host application debuggable
     */
    public static boolean isDebuggable() {
        return debuggable;
    }

    /**
     * Sets the debug flag from the host application's {@link ApplicationInfo#FLAG_DEBUGGABLE}.
     */
    public static void initDebugMode(Context context) {
        // Any failure, including a null context, leaves debug output off.
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            debuggable = applicationInfo != null
                    && (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable t) {
            debuggable = false;
        }
    }

    /**
     * Java language level of the runtime; values below 7 select Gson / Java serialization instead
     * of Protostuff.
     * <p>
     * On a JVM {@code java.specification.version} is "1.6", "1.8", "17" and so on, and its feature
     * number is returned. Android reports "0.9" whatever its level, so there the level is taken
     * from the API level instead: Android 4.4 (API 19) and later run Java 7 code, giving 7, older
     * releases give 6. Both Robolectric and every supported device therefore select Protostuff,
     * and bytes cached by one are readable by the other.
     */
    public static int getJreVersion() {
        // "1.6" gives 6, "1.8" gives 8 and "17" gives 17. Only 0, meaning unparseable or Android's
        // "0.9", falls through to the API level.
        int version = parseJavaSpecificationVersion(System.getProperty("java.specification.version"));
        if (version > 0) {
            return version;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 7 : 6;
    }

    private static int parseJavaSpecificationVersion(String specificationVersion) {
        if (specificationVersion == null) {
            return 0;
        }
        try {
            // Splits on a literal dot. "17" yields a single part. An empty or non-numeric first
            // part throws NumberFormatException, which yields 0.
            String[] parts = specificationVersion.trim().split("\\.");
            int major = Integer.parseInt(parts[0]);
            // The old "1.x" naming carries the feature number in the second part.
            if (major == 1 && parts.length > 1) {
                return Integer.parseInt(parts[1]);
            }
            // "0.9" (Android) yields 0, which falls back to the API level
            return major;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static int getAndroidSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModelInfo() {
        // Manufacturer and model joined by a single space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getKernelVersion() {
        return System.getProperty("os.version");
    }

    /**
     * @return the device's ANDROID_ID, or null without a context or when it cannot be read
     */
    public static String getDeviceUniqueIdentifier(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Any failure while reading, including a null resolver, yields null rather than an
            // exception.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
            if (isDebuggable()) {
                t.printStackTrace();
            }
            return null;
        }
    }

    /**
     * @return the host application's label, or null if it cannot be read
     */
    public static String getAppName(Context context) {
        try {
            // Not guarded against a null context. The NullPointerException is caught below and
            // yields null.
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            CharSequence label = applicationInfo.loadLabel(context.getPackageManager());
            return label != null ? label.toString() : null;
        } catch (Throwable t) {
            if (isDebuggable()) {
                t.printStackTrace();
            }
            return null;
        }
    }

    /**
     * No step-up gradient is configured in this SDK.
     *
     * @return 0, so callers use their default
     */
    public static float getStepUpGradient(Context context) {
        // The context is not read. Every call returns 0.
        return 0;
    }
}

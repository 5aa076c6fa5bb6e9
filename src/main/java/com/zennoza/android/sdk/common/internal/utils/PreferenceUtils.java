package com.zennoza.android.sdk.common.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the SDK's own private preferences file.
 */
public class PreferenceUtils {

    /**
     * Name of the SDK's preferences file, separate from the host application's preferences.
     */
    private static final String PREFERENCES_NAME = "com.zennoza.android.sdk.preferences";

    private PreferenceUtils() {
    }

    static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE makes the file readable only by this application.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored value, or null when the key is absent
     */
    public static String getStringPreference(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void putStringPreference(Context context, String key, String value) {
        // apply writes to disk asynchronously, but a read in the same process sees the value at
        // once. A null value removes the key.
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Removes the given key.
     */
    public static void clearPrefs(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}

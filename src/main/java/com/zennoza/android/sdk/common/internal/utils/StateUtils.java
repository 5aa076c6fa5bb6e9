package com.zennoza.android.sdk.common.internal.utils;

import android.content.Context;

import com.zennoza.android.sdk.common.internal.state.FocusSdkState;

/**
 * Persists the {@link FocusSdkState} by name in the SDK preferences.
 */
public class StateUtils {

    private static final String SDK_STATE_KEY = "focusSdkState";

    private static final FocusSdkState DEFAULT_STATE = FocusSdkState.STARTING_UP;

    private StateUtils() {
    }

    /**
     * @return the stored state; {@link FocusSdkState#STARTING_UP} when none is stored, the stored
     * name is unknown or the context is null. Never null.
     */
    public static FocusSdkState getSdkState(Context context) {
        if (context == null) {
            return DEFAULT_STATE;
        }
        try {
            // Stored by name, so reordering the enum constants is harmless. A renamed or removed
            // constant makes valueOf throw, and the default is returned.
            String stateName = PreferenceUtils.getPreferences(context).getString(SDK_STATE_KEY, null);
            if (stateName != null) {
                return FocusSdkState.valueOf(stateName);
            }
        } catch (Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
        }
        return DEFAULT_STATE;
    }

    /**
     * Stores the state; does nothing for a null context or state.
     */
    public static void storeState(Context context, FocusSdkState state) {
        if (context == null || state == null) {
            return;
        }
        // commit writes synchronously, so the state is on disk when this returns, unlike the apply
        // used in PreferenceUtils. Its result is ignored.
        PreferenceUtils.getPreferences(context).edit().putString(SDK_STATE_KEY, state.name()).commit();
    }
}

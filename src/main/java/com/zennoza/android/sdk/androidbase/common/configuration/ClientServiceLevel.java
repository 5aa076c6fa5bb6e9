package com.zennoza.android.sdk.androidbase.common.configuration;

/**
 * Client service level as the server sends it. BACKGROUND_TRACKING_OFF maps to the commons
 * BACKGROUND_TRACKING_DISABLED; the other names match the commons enum.
 */
public enum ClientServiceLevel {
    /**
     * Append only: Protostuff writes enums by ordinal by default.
     */
    ENABLED, DISABLED, BACKGROUND_TRACKING_OFF
}

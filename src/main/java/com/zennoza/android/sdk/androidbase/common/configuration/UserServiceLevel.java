package com.zennoza.android.sdk.androidbase.common.configuration;

/**
 * User service level as the server sends it. The three USER_* values map to the commons
 * LOCATION_SERVICES_OFF; the other names match the commons enum.
 */
public enum UserServiceLevel {
    /**
     * Append only: Protostuff writes enums by ordinal by default.
     */
    ALL_SERVICES_ON, ALL_SERVICES_OFF, BACKGROUND_TRACKING_OFF, USER_UNVERIFIED, USER_DISABLED, USER_DEVICE_DISABLED
}

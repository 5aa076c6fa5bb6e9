package com.zennoza.android.sdk.common.configuration;

/**
 * Service level of the current user, as kept in the stored user configuration and reported by
 * {@code FocusSdk.getUserState()}.
 */
public enum UserServiceLevel {
    /** Every service is on for the user. */
    ALL_SERVICES_ON,
    /** Every service is off for the user. */
    ALL_SERVICES_OFF,
    /** Services are on, but no background tracking is done for the user. */
    BACKGROUND_TRACKING_OFF,
    /** Location services are off for the user. */
    LOCATION_SERVICES_OFF
}

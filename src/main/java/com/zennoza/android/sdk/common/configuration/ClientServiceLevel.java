package com.zennoza.android.sdk.common.configuration;

/**
 * Service level granted to the client app, as kept in the stored client configuration and
 * reported by {@code FocusSdk.getClientState()}.
 */
public enum ClientServiceLevel {
    /** Every service is available to the client. */
    ENABLED,
    /** The client may not use the services. */
    DISABLED,
    /** The client may use the services, but no background tracking is done. */
    BACKGROUND_TRACKING_DISABLED
}

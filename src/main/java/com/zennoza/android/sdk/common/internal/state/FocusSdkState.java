package com.zennoza.android.sdk.common.internal.state;

/**
 * The setup state of the SDK, stored across runs.
 */
public enum FocusSdkState {
    /** Nothing verified yet, or the setup must be redone (e.g. after a clock change). */
    STARTING_UP,
    /** The client has been verified by the server; the schedulers are not running yet. */
    SETUP_VERIFIED,
    /** Setup is complete and the schedulers run. */
    ALL_OK,
    /** The client key or environment was rejected, or the configuration must be verified again. */
    INVALID_CONFIGURATION,
    /** A permission the SDK needs is not granted. */
    PERMISSION_UNAVAILABLE
}

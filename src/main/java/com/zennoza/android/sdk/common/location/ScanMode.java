package com.zennoza.android.sdk.common.location;

/**
 * How a scan was started. The constant names are the same as in the API model and v0 enums, which
 * are converted to this one by name.
 */
public enum ScanMode {
    /** Started by the app asking for a location. */
    ON_DEMAND,
    /** Sent again from the request buffer. */
    SYNC,
    /** Started by the periodic background tracking. */
    TRACKING
}

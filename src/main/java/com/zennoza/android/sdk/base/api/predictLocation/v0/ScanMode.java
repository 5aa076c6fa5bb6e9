package com.zennoza.android.sdk.base.api.predictLocation.v0;

/**
 * Scan mode of the single-request prediction API. It keeps the names of the model ScanMode, as
 * modes are converted between the two by name.
 */
public enum ScanMode {
    /**
     * Renaming a constant breaks the by-name conversion to the model ScanMode.
     */
    ON_DEMAND, SYNC, TRACKING
}

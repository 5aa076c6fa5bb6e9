package com.zennoza.android.sdk.base.model;

/**
 * Why a scan was made: on the app's request, to sync buffered data, or for periodic tracking.
 */
public enum ScanMode {
    /**
     * ordinal() and valueOf(String) depend on these constants as listed.
     */
    ON_DEMAND, SYNC, TRACKING
}

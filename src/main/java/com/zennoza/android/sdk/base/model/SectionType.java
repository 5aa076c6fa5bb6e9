package com.zennoza.android.sdk.base.model;

/**
 * Which part of a fence a location falls in.
 */
public enum SectionType {
    /**
     * Protostuff writes this enum by position and Gson by name, so only append constants.
     */
    ENTRY, ENTRY_EXIT, EXIT, INSIDE, OUTSIDE, OPEN_STORE
}

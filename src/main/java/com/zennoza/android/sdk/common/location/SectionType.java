package com.zennoza.android.sdk.common.location;

/**
 * The kind of section of a place a location lies in. Mirrors the API model's section type name
 * for name.
 */
public enum SectionType {
    /**
     * Conversion from the API model goes by name, so renaming a constant breaks the match.
     */
    ENTRY,
    ENTRY_EXIT,
    EXIT,
    INSIDE,
    OUTSIDE,
    OPEN_STORE
}

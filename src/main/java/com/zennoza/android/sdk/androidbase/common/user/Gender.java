package com.zennoza.android.sdk.androidbase.common.user;

/**
 * Gender of a user as exchanged with the server.
 */
public enum Gender {
    /**
     * No third value: a user without one keeps User.gender null.
     */
    MALE, FEMALE
}

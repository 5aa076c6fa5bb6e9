package com.zennoza.android.sdk.common.user;

/**
 * Gender of a user, as given in a {@link UserForm} and reported in a {@link UserInfo}.
 */
public enum Gender {
    /**
     * Only two constants exist; a null gender means none was given.
     */
    MALE,
    FEMALE
}

/*
 * Holds the user settings the server sends: the user's code, a default tracking period and a
 * service level. All three are nullable, and each is set through a setter that returns this.
 */
package com.zennoza.android.sdk.androidbase.common.configuration;

import io.protostuff.Tag;

import java.io.Serializable;

/**
 * User settings as the server sends them in registration and user responses.
 */
public class UserConfiguration implements Serializable {

    /**
     * A fixed serialVersionUID lets instances serialized earlier still deserialize.
     */
    private static final long serialVersionUID = 4154106292172524538L;

    /**
     * Nullable String; no format or length check is made here.
     */
    @Tag(1)
    private String udcmCode;
    /**
     * Default tracking period; copied only when positive.
     */
    @Tag(2)
    private Long userDefaultTrackingDuration;
    /**
     * Unset (null) takes PredictLocation's disable branch in FocusCommonsService.updateDatabases.
     */
    @Tag(3)
    private UserServiceLevel userServiceLevel;

    public UserConfiguration() {
    }

    public String getUdcmCode() {
        return udcmCode;
    }

    public UserConfiguration setUdcmCode(String udcmCode) {
        this.udcmCode = udcmCode;
        return this;
    }

    public Long getUserDefaultTrackingDuration() {
        return userDefaultTrackingDuration;
    }

    public UserConfiguration setUserDefaultTrackingDuration(Long userDefaultTrackingDuration) {
        this.userDefaultTrackingDuration = userDefaultTrackingDuration;
        return this;
    }

    public UserServiceLevel getUserServiceLevel() {
        return userServiceLevel;
    }

    public UserConfiguration setUserServiceLevel(UserServiceLevel userServiceLevel) {
        this.userServiceLevel = userServiceLevel;
        return this;
    }

    @Override
    public String toString() {
        return "UserConfiguration{" +
                "udcmCode='" + udcmCode + '\'' +
                ", userDefaultTrackingDuration=" + userDefaultTrackingDuration +
                ", userServiceLevel=" + userServiceLevel +
                '}';
    }
}

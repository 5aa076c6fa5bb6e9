/*
 * Holds three optional service flags, for the user, the user's device and background tracking, as
 * boxed Booleans under protostuff tags 100 to 102. They can be given all at once through the
 * three-argument constructor or one at a time through chained setters. toString appends
 * BaseRequest's text.
 */
package com.zennoza.android.sdk.base.api.updateUserServiceLevel.v0;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;

import io.protostuff.Tag;

/**
 * Changes the user's service flags. A null flag leaves that setting as the server has it.
 */
public class UpdateUserServiceLevelRequest extends BaseRequest {

    /**
     * Fixes the Java serialization version. Changing it makes stored requests unreadable.
     */
    private static final long serialVersionUID = -5836339694126003120L;

    /**
     * The flags are boxed rather than primitive so that each one has a third state, null, distinct
     * from true and false.
     */
    @Tag(100)
    private Boolean userEnabled;
    @Tag(101)
    private Boolean userDeviceEnabled;
    @Tag(102)
    private Boolean backgroundTrackingEnabled;

    public UpdateUserServiceLevelRequest() {
    }

    /**
     * The argument order is user, device, background tracking. All three have the same type, so
     * swapped arguments still compile. For example, (null, false, null) sets only
     * userDeviceEnabled.
     */
    public UpdateUserServiceLevelRequest(Boolean userEnabled, Boolean userDeviceEnabled,
                                         Boolean backgroundTrackingEnabled) {
        this.userEnabled = userEnabled;
        this.userDeviceEnabled = userDeviceEnabled;
        this.backgroundTrackingEnabled = backgroundTrackingEnabled;
    }

    public Boolean getUserEnabled() {
        return userEnabled;
    }

    public UpdateUserServiceLevelRequest setUserEnabled(Boolean userEnabled) {
        this.userEnabled = userEnabled;
        return this;
    }

    public Boolean getUserDeviceEnabled() {
        return userDeviceEnabled;
    }

    public UpdateUserServiceLevelRequest setUserDeviceEnabled(Boolean userDeviceEnabled) {
        this.userDeviceEnabled = userDeviceEnabled;
        return this;
    }

    public Boolean getBackgroundTrackingEnabled() {
        return backgroundTrackingEnabled;
    }

    public UpdateUserServiceLevelRequest setBackgroundTrackingEnabled(Boolean backgroundTrackingEnabled) {
        this.backgroundTrackingEnabled = backgroundTrackingEnabled;
        return this;
    }

    @Override
    public String toString() {
        return "UpdateUserServiceLevelRequest{" +
                "userEnabled=" + userEnabled +
                ", userDeviceEnabled=" + userDeviceEnabled +
                ", backgroundTrackingEnabled=" + backgroundTrackingEnabled +
                "} " + super.toString();
    }
}

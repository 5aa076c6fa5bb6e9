/*
 * Holds what the server returns when the service registers: its current time, the user and client
 * configurations, and a Wi-Fi toggle flag, each tagged for protostuff encoding. Setters return the
 * instance for chaining, and toString appends BaseResponse's text.
 */
package com.zennoza.android.sdk.base.api.registerService.v0;

import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.androidbase.common.configuration.ClientConfiguration;
import com.zennoza.android.sdk.androidbase.common.configuration.UserConfiguration;

import io.protostuff.Tag;

import java.util.Date;

/**
 * Server time and the device's configurations after registration.
 * Both configurations are always sent: they are stored without a null check, and each
 * carries a non-null service level.
 */
public class RegisterServiceResponse extends BaseResponse {

    /**
     * Java serialization checks this value when reading. Changing it makes replies serialized
     * before the change unreadable.
     */
    private static final long serialVersionUID = 7757068603377631152L;

    /**
     * Must be set: the local clock offset is synced from it.
     */
    @Tag(100)
    private Date serverTime;
    /**
     * Tags run from 100 to 103. Changing any of them breaks decoding of replies encoded under the
     * old numbers.
     */
    @Tag(101)
    private UserConfiguration userConfiguration;
    @Tag(102)
    private ClientConfiguration clientConfiguration;
    /**
     * Null is stored as true.
     */
    @Tag(103)
    private Boolean shouldToggleWifi;

    public RegisterServiceResponse() {
    }

    public Date getServerTime() {
        return serverTime;
    }

    public RegisterServiceResponse setServerTime(Date serverTime) {
        this.serverTime = serverTime;
        return this;
    }

    public UserConfiguration getUserConfiguration() {
        return userConfiguration;
    }

    public RegisterServiceResponse setUserConfiguration(UserConfiguration userConfiguration) {
        this.userConfiguration = userConfiguration;
        return this;
    }

    public ClientConfiguration getClientConfiguration() {
        return clientConfiguration;
    }

    public RegisterServiceResponse setClientConfiguration(ClientConfiguration clientConfiguration) {
        this.clientConfiguration = clientConfiguration;
        return this;
    }

    /**
     * Returns the boxed value as received, null included. Assigning it to a primitive boolean
     * without a check throws a NullPointerException when the server left it out.
     */
    public Boolean getShouldToggleWifi() {
        return shouldToggleWifi;
    }

    public RegisterServiceResponse setShouldToggleWifi(Boolean shouldToggleWifi) {
        this.shouldToggleWifi = shouldToggleWifi;
        return this;
    }

    @Override
    public String toString() {
        return "RegisterServiceResponse{" +
                "serverTime=" + serverTime +
                ", userConfiguration=" + userConfiguration +
                ", clientConfiguration=" + clientConfiguration +
                ", shouldToggleWifi=" + shouldToggleWifi +
                "} " + super.toString();
    }
}

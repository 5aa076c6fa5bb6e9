/*
 * Holds the server time and the user and client configurations returned after a
 * device-configuration update. It has the same shape as the service registration reply, without
 * its Wi-Fi flag. The fields carry protostuff tags 100 to 102, setters chain, and toString appends
 * BaseResponse's text.
 */
package com.zennoza.android.sdk.base.api.updateDeviceConfiguration.v0;

import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.androidbase.common.configuration.ClientConfiguration;
import com.zennoza.android.sdk.androidbase.common.configuration.UserConfiguration;

import io.protostuff.Tag;

import java.util.Date;

/**
 * Server time and the device's current configurations.
 * Both configurations are always sent: they are stored without a null check, and each
 * carries a non-null service level.
 */
public class UpdateDeviceConfigurationResponse extends BaseResponse {

    /**
     * Kept constant so that Java serialization accepts instances written by this layout. Changing
     * it breaks reading them back.
     */
    private static final long serialVersionUID = 4373349530517193660L;

    /**
     * Must be set: the local clock offset is synced from it.
     */
    @Tag(100)
    private Date serverTime;
    /**
     * The getters hand back the stored references without copying them.
     */
    @Tag(101)
    private UserConfiguration userConfiguration;
    @Tag(102)
    private ClientConfiguration clientConfiguration;

    public UpdateDeviceConfigurationResponse() {
    }

    /**
     * Returns the stored Date itself, so a caller that shifts it also changes the value held here.
     */
    public Date getServerTime() {
        return serverTime;
    }

    public UpdateDeviceConfigurationResponse setServerTime(Date serverTime) {
        this.serverTime = serverTime;
        return this;
    }

    public UserConfiguration getUserConfiguration() {
        return userConfiguration;
    }

    public UpdateDeviceConfigurationResponse setUserConfiguration(UserConfiguration userConfiguration) {
        this.userConfiguration = userConfiguration;
        return this;
    }

    public ClientConfiguration getClientConfiguration() {
        return clientConfiguration;
    }

    public UpdateDeviceConfigurationResponse setClientConfiguration(ClientConfiguration clientConfiguration) {
        this.clientConfiguration = clientConfiguration;
        return this;
    }

    @Override
    public String toString() {
        return "UpdateDeviceConfigurationResponse{" +
                "serverTime=" + serverTime +
                ", userConfiguration=" + userConfiguration +
                ", clientConfiguration=" + clientConfiguration +
                "} " + super.toString();
    }
}

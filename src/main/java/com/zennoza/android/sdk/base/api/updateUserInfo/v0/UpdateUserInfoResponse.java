package com.zennoza.android.sdk.base.api.updateUserInfo.v0;

import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.androidbase.common.configuration.ClientConfiguration;
import com.zennoza.android.sdk.androidbase.common.configuration.UserConfiguration;

import io.protostuff.Tag;

/**
 * The configurations after updating the user.
 * Both configurations are always sent: they are stored without a null check, and each
 * carries a non-null service level.
 */
public class UpdateUserInfoResponse extends BaseResponse {

    /**
     * Holds the user and client configurations the server returns after a user-info update, tagged
     * 100 and 101 for protostuff. Setters chain, and toString appends BaseResponse's text.
     */
    private static final long serialVersionUID = -9202995087741193716L;

    /**
     * Keep these tag numbers stable so that replies encoded earlier decode correctly. The getters
     * return the stored objects as they are.
     */
    @Tag(100)
    private UserConfiguration userConfiguration;
    @Tag(101)
    private ClientConfiguration clientConfiguration;

    public UpdateUserInfoResponse() {
    }

    public UserConfiguration getUserConfiguration() {
        return userConfiguration;
    }

    public UpdateUserInfoResponse setUserConfiguration(UserConfiguration userConfiguration) {
        this.userConfiguration = userConfiguration;
        return this;
    }

    public ClientConfiguration getClientConfiguration() {
        return clientConfiguration;
    }

    public UpdateUserInfoResponse setClientConfiguration(ClientConfiguration clientConfiguration) {
        this.clientConfiguration = clientConfiguration;
        return this;
    }

    @Override
    public String toString() {
        return "UpdateUserInfoResponse{" +
                "userConfiguration=" + userConfiguration +
                ", clientConfiguration=" + clientConfiguration +
                "} " + super.toString();
    }
}

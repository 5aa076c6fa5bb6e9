/*
 * Holds the user and client configurations the server returns after a user registers, under
 * protostuff tags 100 and 101. Setters chain, and toString appends BaseResponse's text.
 */
package com.zennoza.android.sdk.base.api.registerUser.v0;

import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.androidbase.common.configuration.ClientConfiguration;
import com.zennoza.android.sdk.androidbase.common.configuration.UserConfiguration;

import io.protostuff.Tag;

/**
 * The configurations after registering the user.
 * Both configurations are always sent: they are stored without a null check, and each
 * carries a non-null service level.
 */
public class RegisterUserResponse extends BaseResponse {

    /**
     * Kept fixed so that Java serialization reads back instances written by this class. A changed
     * value fails with an InvalidClassException.
     */
    private static final long serialVersionUID = 5528953333924972733L;

    /**
     * The getters return exactly what was decoded or set, with no defaulting or copying.
     */
    @Tag(100)
    private UserConfiguration userConfiguration;
    @Tag(101)
    private ClientConfiguration clientConfiguration;

    public RegisterUserResponse() {
    }

    public UserConfiguration getUserConfiguration() {
        return userConfiguration;
    }

    public RegisterUserResponse setUserConfiguration(UserConfiguration userConfiguration) {
        this.userConfiguration = userConfiguration;
        return this;
    }

    public ClientConfiguration getClientConfiguration() {
        return clientConfiguration;
    }

    public RegisterUserResponse setClientConfiguration(ClientConfiguration clientConfiguration) {
        this.clientConfiguration = clientConfiguration;
        return this;
    }

    @Override
    public String toString() {
        return "RegisterUserResponse{" +
                "userConfiguration=" + userConfiguration +
                ", clientConfiguration=" + clientConfiguration +
                "} " + super.toString();
    }
}

/*
 * Holds the user and client configurations the server returns after the user unregisters, under
 * protostuff tags 100 and 101. Setters return the instance for chaining, and toString appends
 * BaseResponse's text.
 */
package com.zennoza.android.sdk.base.api.unregisterUser.v0;

import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.androidbase.common.configuration.ClientConfiguration;
import com.zennoza.android.sdk.androidbase.common.configuration.UserConfiguration;

import io.protostuff.Tag;

/**
 * The configurations after unregistering the user.
 * Both configurations are always sent: they are stored without a null check, and each
 * carries a non-null service level.
 */
public class UnregisterUserResponse extends BaseResponse {

    /**
     * Java serialization compares this value on read. A different value makes stored instances of
     * this class unreadable.
     */
    private static final long serialVersionUID = 36699667503590854L;

    /**
     * Renumbering either tag breaks decoding of replies encoded earlier. The getters hand back the
     * stored objects without copying them.
     */
    @Tag(100)
    private UserConfiguration userConfiguration;
    @Tag(101)
    private ClientConfiguration clientConfiguration;

    public UnregisterUserResponse() {
    }

    public UserConfiguration getUserConfiguration() {
        return userConfiguration;
    }

    public UnregisterUserResponse setUserConfiguration(UserConfiguration userConfiguration) {
        this.userConfiguration = userConfiguration;
        return this;
    }

    public ClientConfiguration getClientConfiguration() {
        return clientConfiguration;
    }

    public UnregisterUserResponse setClientConfiguration(ClientConfiguration clientConfiguration) {
        this.clientConfiguration = clientConfiguration;
        return this;
    }

    @Override
    public String toString() {
        return "UnregisterUserResponse{" +
                "userConfiguration=" + userConfiguration +
                ", clientConfiguration=" + clientConfiguration +
                "} " + super.toString();
    }
}

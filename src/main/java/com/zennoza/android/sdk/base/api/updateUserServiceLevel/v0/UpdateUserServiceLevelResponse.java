/*
 * Holds the user and client configurations the server returns after a service-level change, under
 * protostuff tags 100 and 101. Setters return the instance for chaining, and toString appends
 * BaseResponse's text.
 */
package com.zennoza.android.sdk.base.api.updateUserServiceLevel.v0;

import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.androidbase.common.configuration.ClientConfiguration;
import com.zennoza.android.sdk.androidbase.common.configuration.UserConfiguration;

import io.protostuff.Tag;

/**
 * The configurations after a service-level change.
 * Both configurations are always sent: they are stored without a null check, and each
 * carries a non-null service level.
 */
public class UpdateUserServiceLevelResponse extends BaseResponse {

    /**
     * Java serialization checks this value. Altering it makes earlier serialized replies fail to
     * load.
     */
    private static final long serialVersionUID = -1645383569947734336L;

    /**
     * Renumbering either tag breaks decoding of replies encoded under the old numbers. The getters
     * return the stored objects without copying them.
     */
    @Tag(100)
    private UserConfiguration userConfiguration;
    @Tag(101)
    private ClientConfiguration clientConfiguration;

    public UpdateUserServiceLevelResponse() {
    }

    public UserConfiguration getUserConfiguration() {
        return userConfiguration;
    }

    public UpdateUserServiceLevelResponse setUserConfiguration(UserConfiguration userConfiguration) {
        this.userConfiguration = userConfiguration;
        return this;
    }

    public ClientConfiguration getClientConfiguration() {
        return clientConfiguration;
    }

    public UpdateUserServiceLevelResponse setClientConfiguration(ClientConfiguration clientConfiguration) {
        this.clientConfiguration = clientConfiguration;
        return this;
    }

    @Override
    public String toString() {
        return "UpdateUserServiceLevelResponse{" +
                "userConfiguration=" + userConfiguration +
                ", clientConfiguration=" + clientConfiguration +
                "} " + super.toString();
    }
}

/*
 * Wraps the user record sent to the server when a user registers, encoded under protostuff tag
 * 100. The no-argument constructor serves decoding and the one-argument constructor serves
 * building.
 */
package com.zennoza.android.sdk.base.api.registerUser.v0;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;
import com.zennoza.android.sdk.androidbase.common.user.User;

import io.protostuff.Tag;

/**
 * Registers the app's user with the server.
 */
public class RegisterUserRequest extends BaseRequest {

    private static final long serialVersionUID = -2838732880707885114L;

    @Tag(100)
    private User user;

    public RegisterUserRequest() {
    }

    /**
     * Stores the given reference as is, so later changes to that User object show up in this
     * request.
     */
    public RegisterUserRequest(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public RegisterUserRequest setUser(User user) {
        this.user = user;
        return this;
    }

    @Override
    public String toString() {
        return "RegisterUserRequest{" +
                "user=" + user +
                "} " + super.toString();
    }
}

/*
 * Adds a User, read through getUserInfo, to the common code and message of a response.
 */
package com.zennoza.android.sdk.base.api.fetchUserInfo.v0;

import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.androidbase.common.user.User;

import io.protostuff.Tag;

/**
 * The current user's details as the server holds them.
 */
public class FetchUserResponse extends BaseResponse {

    private static final long serialVersionUID = 7102238456366194241L;

    /**
     * Nullable; check it before reading the user's fields.
     */
    @Tag(100)
    private User userInfo;

    public FetchUserResponse() {
    }

    public User getUserInfo() {
        return userInfo;
    }

    public FetchUserResponse setUserInfo(User userInfo) {
        this.userInfo = userInfo;
        return this;
    }

    @Override
    public String toString() {
        return "FetchUserResponse{" +
                "userInfo=" + userInfo +
                "} " + super.toString();
    }
}

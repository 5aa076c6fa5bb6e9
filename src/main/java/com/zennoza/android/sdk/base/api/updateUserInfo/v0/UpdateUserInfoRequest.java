/*
 * Wraps the replacement user record for an info update under protostuff tag 100. One constructor
 * serves decoding and the other builds the request in one step.
 */
package com.zennoza.android.sdk.base.api.updateUserInfo.v0;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;
import com.zennoza.android.sdk.androidbase.common.user.User;

import io.protostuff.Tag;

/**
 * Sends new details for the registered user.
 */
public class UpdateUserInfoRequest extends BaseRequest {

    private static final long serialVersionUID = 5959599880499631939L;

    @Tag(100)
    private User newUserInfo;

    public UpdateUserInfoRequest() {
    }

    /**
     * Keeps the passed User reference rather than a copy. A null argument leaves the field null.
     */
    public UpdateUserInfoRequest(User newUserInfo) {
        this.newUserInfo = newUserInfo;
    }

    public User getNewUserInfo() {
        return newUserInfo;
    }

    public UpdateUserInfoRequest setNewUserInfo(User newUserInfo) {
        this.newUserInfo = newUserInfo;
        return this;
    }

    @Override
    public String toString() {
        return "UpdateUserInfoRequest{" +
                "newUserInfo=" + newUserInfo +
                "} " + super.toString();
    }
}

package com.zennoza.android.sdk.base.api.fetchUserInfo.v0;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;

/**
 * Asks for the current user's details; carries no fields of its own.
 */
public class FetchUserRequest extends BaseRequest {

    private static final long serialVersionUID = 99547193683162412L;

    public FetchUserRequest() {
    }

    @Override
    public String toString() {
        // Appends the BaseRequest text so trackTime and udcmCode show in logs.
        return "FetchUserRequest{} " + super.toString();
    }
}

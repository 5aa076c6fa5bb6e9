package com.zennoza.android.sdk.base.api.unregisterUser.v0;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;

/**
 * Unregisters the current user; carries no fields of its own.
 */
public class UnregisterUserRequest extends BaseRequest {

    private static final long serialVersionUID = 6121678132154230433L;

    public UnregisterUserRequest() {
    }

    @Override
    public String toString() {
        // Still appends the base request's fields, the only content this message carries.
        return "UnregisterUserRequest{} " + super.toString();
    }
}

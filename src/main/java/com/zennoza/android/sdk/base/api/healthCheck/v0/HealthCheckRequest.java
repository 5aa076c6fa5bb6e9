package com.zennoza.android.sdk.base.api.healthCheck.v0;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;

/**
 * Checks that the server answers; carries no fields of its own.
 */
public class HealthCheckRequest extends BaseRequest {

    private static final long serialVersionUID = -7627280678139898991L;

    public HealthCheckRequest() {
    }

    @Override
    public String toString() {
        // Only BaseRequest fields travel; a field added here takes tag 100 or up.
        return "HealthCheckRequest{} " + super.toString();
    }
}

/*
 * A response with no fields of its own, so the common code and message carry its whole result.
 */
package com.zennoza.android.sdk.base.api.healthCheck.v0;

import com.zennoza.android.sdk.androidbase.common.BaseResponse;

public class HealthCheckResponse extends BaseResponse {

    private static final long serialVersionUID = 8839511090629540622L;

    public HealthCheckResponse() {
    }

    @Override
    public String toString() {
        return "HealthCheckResponse{} " + super.toString();
    }
}

/*
 * Adds a health check call on top of FocusApi, where onPrepare builds an empty HealthCheckRequest
 * and execute hands it to the inherited overload.
 */
package com.zennoza.android.sdk.services.impl;

import android.content.Context;

import com.zennoza.android.sdk.base.api.healthCheck.v0.HealthCheckRequest;
import com.zennoza.android.sdk.base.api.healthCheck.v0.HealthCheckResponse;
import com.zennoza.android.sdk.services.exceptions.StatusCodeWrapperException;

public class FocusHealthCheckService {

    static class HealthCheckApi
            extends FocusApi<HealthCheckRequest, HealthCheckResponse, Void> {

        private static final long serialVersionUID = -805806784687095712L;

        @Override
        public void execute(Context applicationContext,
                            HealthCheckRequest request)
                                throws StatusCodeWrapperException {

            // Passes HealthCheckResponse.class as the third argument, so the inherited overload
            // knows which response type to use.
            execute(applicationContext,
                    request,
                    HealthCheckResponse.class);

        }

        @Override
        protected HealthCheckRequest onPrepare(Context applicationContext)
                throws StatusCodeWrapperException {

            // No field is taken from applicationContext; each call gets a new, default request.
            return new HealthCheckRequest();
        }

    }

}

/*
 * Builds one read-only lookup table from SDK request classes to the API key string sent when each
 * request is invoked, filled once when the class is loaded. Callers look up a request's runtime
 * class to get its key. Two request classes from the v0 and v1 predictLocation packages share a
 * simple name, so one of them is written fully qualified.
 */
package com.zennoza.android.sdk.base;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;
import com.zennoza.android.sdk.base.api.associateLocationParams.v0.AssociateLocationParamsRequest;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.BatchPredictLocationRequest;
import com.zennoza.android.sdk.base.api.fetchUserInfo.v0.FetchUserRequest;
import com.zennoza.android.sdk.base.api.getLocationDataByClient.v0.GetLocationByClientRequest;
import com.zennoza.android.sdk.base.api.healthCheck.v0.HealthCheckRequest;
import com.zennoza.android.sdk.base.api.predictLocation.v0.PredictLocationRequest;
import com.zennoza.android.sdk.base.api.registerService.v0.RegisterServiceRequest;
import com.zennoza.android.sdk.base.api.registerUser.v0.RegisterUserRequest;
import com.zennoza.android.sdk.base.api.servedLocationDetailsByCache.v0.ServedLocationDetailsByCacheRequest;
import com.zennoza.android.sdk.base.api.unregisterUser.v0.UnregisterUserRequest;
import com.zennoza.android.sdk.base.api.updateDeviceConfiguration.v0.UpdateDeviceConfigurationRequest;
import com.zennoza.android.sdk.base.api.updateUserInfo.v0.UpdateUserInfoRequest;
import com.zennoza.android.sdk.base.api.updateUserServiceLevel.v0.UpdateUserServiceLevelRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps each client sdk request class to the api key used when invoking it.
 */
public class ApiKeyConfigurations {

    /**
     * Relative path segment with no leading or trailing slash.
     */
    public static final String BASE_URL = "sdk/api";

    /**
     * Keys are Class objects compared by equality, so a lookup must use the exact registered
     * class; a subclass of a listed request gets no key.
     */
    public static final Map<Class<? extends BaseRequest>,String> requestClassToApiKeyMap;

    static {
        // Entries go into a local HashMap first, and only the wrapped view is published, so
        // nothing else can write to it after class initialisation.
        Map<Class<? extends BaseRequest>,String> tempMap  = new HashMap<Class<? extends BaseRequest>, String>();
        tempMap.put(PredictLocationRequest.class, "predictLocation_v0");
        // Fully qualified because the v0 PredictLocationRequest is imported under the same simple
        // name.
        tempMap.put(com.zennoza.android.sdk.base.api.predictLocation.v1.PredictLocationRequest.class, "predictLocation_v1");
        tempMap.put(FetchUserRequest.class, "fetchUser_v0");
        tempMap.put(RegisterServiceRequest.class, "registerService_v0");
        tempMap.put(RegisterUserRequest.class, "registerUser_v0");
        tempMap.put(UnregisterUserRequest.class, "unregisterUser_v0");
        tempMap.put(UpdateDeviceConfigurationRequest.class, "updateDeviceConfiguration_v0");
        tempMap.put(UpdateUserServiceLevelRequest.class, "updateUserServiceLevel_v0");
        tempMap.put(UpdateUserInfoRequest.class, "updateUserInfo_v0");
        tempMap.put(GetLocationByClientRequest.class, "getLocationByClient_v0");
        tempMap.put(AssociateLocationParamsRequest.class, "associateLocationParams_v0");
        tempMap.put(ServedLocationDetailsByCacheRequest.class, "servedLocationDetailsByCache_v0");
        // Key strings need not follow the package version: the v0 batch request class is mapped to
        // predictLocation_v2.
        tempMap.put(BatchPredictLocationRequest.class, "predictLocation_v2");
        // Unlike every other entry, this key has no version suffix.
        tempMap.put(HealthCheckRequest.class, "healthCheck");
        // Any put or remove on the published map throws UnsupportedOperationException.
        requestClassToApiKeyMap = Collections.unmodifiableMap(tempMap);
    }
}

/*
 * Maps each request class to the one API object that handles it, building the built-in ones lazily
 * on first lookup and caching them in a static map. Because the same instance is returned on every
 * later lookup, callers of one request class share its stored request, response and exception
 * state. Plugins can add or replace entries through registerPluginApi.
 */
package com.zennoza.android.sdk.services.impl;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;
import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.base.api.associateLocationParams.v0.AssociateLocationParamsRequest;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.BatchPredictLocationRequest;
import com.zennoza.android.sdk.base.api.fetchUserInfo.v0.FetchUserRequest;
import com.zennoza.android.sdk.base.api.getLocationDataByClient.v0.GetLocationByClientRequest;
import com.zennoza.android.sdk.base.api.predictLocation.v1.PredictLocationRequest;
import com.zennoza.android.sdk.base.api.registerService.v0.RegisterServiceRequest;
import com.zennoza.android.sdk.base.api.registerUser.v0.RegisterUserRequest;
import com.zennoza.android.sdk.base.api.servedLocationDetailsByCache.v0.ServedLocationDetailsByCacheRequest;
import com.zennoza.android.sdk.base.api.unregisterUser.v0.UnregisterUserRequest;
import com.zennoza.android.sdk.base.api.updateDeviceConfiguration.v0.UpdateDeviceConfigurationRequest;
import com.zennoza.android.sdk.base.api.updateUserInfo.v0.UpdateUserInfoRequest;
import com.zennoza.android.sdk.base.api.updateUserServiceLevel.v0.UpdateUserServiceLevelRequest;

import java.util.HashMap;
import java.util.Map;

public class FocusApiMapping {

  /**
   * Filled lazily by getApi and by registerPluginApi; a class already present here is never
   * rebuilt by getApi.
   */
  private static final Map<Class<? extends BaseRequest>, FocusApi<? extends BaseRequest, ? extends BaseResponse, ?>> baseRequestClassToFocusApiMap = new HashMap<>();

  /**
   * Creates an entry only when the class has none yet, so a plugin registered earlier for a
   * built-in class takes precedence. Every built-in API is marked as a sync executor before
   * caching. An unknown class adds nothing, and the lookup returns null.
   */
  public static FocusApi<? extends BaseRequest, ? extends BaseResponse, ?> getApi(Class<? extends BaseRequest> baseRequestClass) {
    if (!baseRequestClassToFocusApiMap.containsKey(baseRequestClass)) {
      // Classes are compared by identity, so a subclass of a listed request class matches no
      // branch.
      if (baseRequestClass == PredictLocationRequest.class) {
        baseRequestClassToFocusApiMap.put(PredictLocationRequest.class, new FocusLocationManagementService.PredictLocationApi().setAsSyncExecutor());
      } else if (baseRequestClass == FetchUserRequest.class) {
        baseRequestClassToFocusApiMap.put(FetchUserRequest.class, new FocusUserManagementService.FetchUserApi().setAsSyncExecutor());
      } else if (baseRequestClass == RegisterServiceRequest.class) {
        baseRequestClassToFocusApiMap.put(RegisterServiceRequest.class, new FocusStateManagementService.RegisterServiceApi().setAsSyncExecutor());
      } else if (baseRequestClass == RegisterUserRequest.class) {
        baseRequestClassToFocusApiMap.put(RegisterUserRequest.class, new FocusUserManagementService.RegisterUserApi().setAsSyncExecutor());
      } else if (baseRequestClass == UnregisterUserRequest.class) {
        baseRequestClassToFocusApiMap.put(UnregisterUserRequest.class, new FocusUserManagementService.UnregisterUserApi().setAsSyncExecutor());
      } else if (baseRequestClass == UpdateDeviceConfigurationRequest.class) {
        baseRequestClassToFocusApiMap.put(UpdateDeviceConfigurationRequest.class, new FocusUserManagementService.UpdateDeviceConfigurationApi().setAsSyncExecutor());
      } else if (baseRequestClass == UpdateUserServiceLevelRequest.class) {
        baseRequestClassToFocusApiMap.put(UpdateUserServiceLevelRequest.class, new FocusUserManagementService.UpdateUserServiceLevelApi().setAsSyncExecutor());
      } else if (baseRequestClass == UpdateUserInfoRequest.class) {
        baseRequestClassToFocusApiMap.put(UpdateUserInfoRequest.class, new FocusUserManagementService.UpdateUserInfoApi().setAsSyncExecutor());
      } else if (baseRequestClass == GetLocationByClientRequest.class) {
        baseRequestClassToFocusApiMap.put(GetLocationByClientRequest.class, new FocusLocationDataManagementService.GetLocationByClientApi().setAsSyncExecutor());
      } else if (baseRequestClass == AssociateLocationParamsRequest.class) {
        baseRequestClassToFocusApiMap.put(AssociateLocationParamsRequest.class, new FocusAssociateLocationParams.AssociateLocationParamsApi().setAsSyncExecutor());
      } else if (baseRequestClass == ServedLocationDetailsByCacheRequest.class) {
        baseRequestClassToFocusApiMap.put(ServedLocationDetailsByCacheRequest.class, new FocusServedLocationDetails.ServedLocationDetailsApi().setAsSyncExecutor());
      } else if (baseRequestClass == BatchPredictLocationRequest.class) {
        // Both this and the single-prediction entry use a class named PredictLocationApi, but from
        // different outer services.
        baseRequestClassToFocusApiMap.put(BatchPredictLocationRequest.class, new FocusBatchLocationManagementService.PredictLocationApi().setAsSyncExecutor());
      }
    }
    // Returns the cached instance itself, not a copy.
    return baseRequestClassToFocusApiMap.get(baseRequestClass);
  }

  /**
   * Puts the API unconditionally, replacing any cached entry for the class, built-in or plugin;
   * the instance is stored as given, without being marked sync.
   */
  public static void registerPluginApi(Class<? extends BaseRequest> baseRequestClass, FocusApi<? extends BaseRequest, ? extends BaseResponse, ?> requestApi) {
    if (baseRequestClassToFocusApiMap != null) {
      baseRequestClassToFocusApiMap.put(baseRequestClass, requestApi);
    }
  }
}

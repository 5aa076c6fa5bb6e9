/*
 * Base for one server API call, holding the request, the response and any failure between its
 * phases. executeSync runs them in the order callers need: prepare stores the request built by
 * onPrepare, the subclass's execute sends it, and postExecute turns the stored failure or success
 * into a status. The protected execute overload sends through FocusCommunicationService and
 * records exceptions instead of throwing, and getStatusOnPostExecute later reads them, so both
 * phases must run on the same instance. User and client configurations are loaded once and cached
 * per instance.
 */
package com.zennoza.android.sdk.services.impl;

import android.app.IntentService;
import android.content.Context;
import android.content.SharedPreferences;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;
import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.base.ApiKeyConfigurations;
import com.zennoza.android.sdk.common.configuration.ClientServiceLevel;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.CipherUtils;
import com.zennoza.android.sdk.common.messaging.StatusCode;
import com.zennoza.android.sdk.common.messaging.StatusCodeObjectWrapper;
import com.zennoza.android.sdk.communications.exceptions.ServerCommunicationException;
import com.zennoza.android.sdk.communications.exceptions.ServerStatusCodeException;
import com.zennoza.android.sdk.communications.exceptions.ServerUnreachableException;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.exceptions.CoreStorageInitializationException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageObjectDeleteException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageUnknownClassException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageWriteException;
import com.zennoza.android.sdk.services.configurations.ClientConfiguration;
import com.zennoza.android.sdk.services.configurations.RegisteredUser;
import com.zennoza.android.sdk.services.configurations.UserConfiguration;
import com.zennoza.android.sdk.services.exceptions.StatusCodeWrapperException;
import com.zennoza.android.sdk.services.utils.StatusCodeUtils;

import java.io.Serializable;

public abstract class FocusApi<RequestType extends BaseRequest, ResponseType extends BaseResponse, PostProcessReturnType> implements Serializable {

  private static final long serialVersionUID = -7495599275688617331L;

  /**
   * Set only by setAsSyncExecutor; the protected execute passes its inverse as the first flag to
   * executeRequest.
   */
  private boolean syncExecutor;

  private Class<? extends IntentService> centralService;
  private UserConfiguration cachedCommonUserConfiguration;
  private ClientConfiguration cachedCommonClientConfiguration;
  /**
   * Null after a successful call; set by the protected execute and read by getStatusOnPostExecute
   * to choose the failure status.
   */
  protected Exception apiExecutionException;

  private RequestType apiRequestObject;
  private ResponseType apiResponseObject;

  private String serviceUrl;

  public Exception getApiExecutionException() {
    return apiExecutionException;
  }

  public abstract void execute(Context applicationContext, RequestType apiRequestObject) throws StatusCodeWrapperException;

  /**
   * Resends the request stored by the last prepare or protected execute, which is null if neither
   * has run.
   */
  public void execute(Context applicationContext) throws StatusCodeWrapperException {
    execute(applicationContext, apiRequestObject);
  }

  protected abstract RequestType onPrepare(Context applicationContext) throws StatusCodeWrapperException;

  public void onPostExecute(Context applicationContext) throws StatusCodeWrapperException {
  }

  /**
   * Turns a failing onPrepare into its status code instead of an exception; the request field is
   * replaced only on success.
   */
  public final StatusCode prepare(Context applicationContext) {
    try {
      this.apiRequestObject = onPrepare(applicationContext);
    } catch (StatusCodeWrapperException exception) {
      return exception.getStatusCode();
    }
    return StatusCode.successfulStatusCode();
  }

  /**
   * Stops at the first failing phase and returns its status with a null value; postExecute runs
   * only after prepare and execute both pass.
   */
  public final StatusCodeObjectWrapper<PostProcessReturnType> executeSync(Context applicationContext) {
    StatusCode statusCode = prepare(applicationContext);
    if (!statusCode.isSuccessful()) {
      return new StatusCodeObjectWrapper<PostProcessReturnType>(statusCode, null);
    }
    try {
      execute(applicationContext, apiRequestObject);
    } catch (StatusCodeWrapperException exception) {
      return new StatusCodeObjectWrapper<PostProcessReturnType>(exception.getStatusCode(), null);
    }
    return postExecute(applicationContext);
  }

  /**
   * Reads the configuration once; if the read fails a fresh default object is cached, so later
   * calls return it without reading storage again. The client getter below works the same way.
   */
  public UserConfiguration getCachedCommonUserConfiguration(Context applicationContext) {
    if (cachedCommonUserConfiguration != null) {
      return cachedCommonUserConfiguration;
    }
    try {
      cachedCommonUserConfiguration = UserConfiguration.getConfiguration(applicationContext);
    } catch (CoreStorageReadException e) {
      cachedCommonUserConfiguration = new UserConfiguration();
    }
    return cachedCommonUserConfiguration;
  }

  public ClientConfiguration getCachedCommonClientConfiguration(Context applicationContext) {
    if (cachedCommonClientConfiguration != null) {
      return cachedCommonClientConfiguration;
    }
    try {
      cachedCommonClientConfiguration = ClientConfiguration.getConfiguration(applicationContext);
    } catch (CoreStorageReadException e) {
      cachedCommonClientConfiguration = new ClientConfiguration();
    }
    return cachedCommonClientConfiguration;
  }

  public RequestType getApiRequestObject() {
    return apiRequestObject;
  }

  public ResponseType getApiResponseObject() {
    return apiResponseObject;
  }

  /**
   * Clears the previous exception and response before the call, so a failure leaves the response
   * null. Network and communication failures are stored, not thrown. A server status exception
   * with the code checked below gets one recovery attempt; any other code is stored as is.
   */
  protected final void execute(Context applicationContext, RequestType apiRequestObject, Class<? extends ResponseType> responseTypeClass) {
    try {
      this.apiExecutionException = null;
      this.apiResponseObject = null;
      this.apiRequestObject = apiRequestObject;
      this.apiResponseObject = FocusCommunicationService.getInstance().executeRequest(applicationContext, apiRequestObject, responseTypeClass,
          !syncExecutor,
          shouldPostProcessRequest(),
          shouldRequestBePermanentlyPersisted(),
          shouldAllowMultipleSyncRequests(),
          getServiceUrl(apiRequestObject));
    } catch (ServerUnreachableException exception) {
      this.apiExecutionException = exception;
    } catch (ServerCommunicationException exception) {
      this.apiExecutionException = exception;
    } catch (ServerStatusCodeException exception) {
      // The server no longer knows this user: drop the local user, re-register and retry once
      if ("1.IR.UDCM".equals(exception.getCode())) {
        try {
          // Deletes the stored user configuration and all registered users; a storage failure is
          // printed only in debuggable builds, and registration is attempted anyway.
          UserConfiguration.getConfiguration(applicationContext).delete();
          DataHelper.getInstance().removeAll(RegisteredUser.class);
        } catch (CoreStorageInitializationException | CoreStorageUnknownClassException | CoreStorageReadException e) {
          if (BaseContextUtils.isDebuggable()) {
            e.printStackTrace();
          }
        } catch (CoreStorageObjectDeleteException e) {
          if (BaseContextUtils.isDebuggable()) {
            e.printStackTrace();
          }
        }
        // Retries the same request once after registration succeeds. On success it returns with
        // the exception still null from the start of the method; a failing retry's exception is
        // dropped and the original one is stored.
        if (FocusServices.getInstance().registerService(applicationContext, null).getStatusCode().isSuccessful()) {
          this.apiResponseObject = null;
          try {
            this.apiResponseObject = FocusCommunicationService.getInstance().executeRequest(applicationContext, apiRequestObject, responseTypeClass,
                !syncExecutor,
                shouldPostProcessRequest(),
                shouldRequestBePermanentlyPersisted(),
                shouldAllowMultipleSyncRequests(),
                getServiceUrl(apiRequestObject));
            return;
          } catch (ServerUnreachableException innerException) {
          } catch (ServerCommunicationException innerException) {
          } catch (ServerStatusCodeException innerException) {
          }
        }
        this.apiExecutionException = exception;
        return;
      }
      this.apiExecutionException = exception;
    }
  }

  protected boolean isSyncExecutor() {
    return syncExecutor;
  }

  public Class<? extends IntentService> getCentralService() {
    return centralService;
  }

  public FocusApi setCentralService(Class<? extends IntentService> centralService) {
    this.centralService = centralService;
    return this;
  }

  /**
   * Marks this instance as sync; the mapping class calls this on each built-in API it creates.
   */
  public final FocusApi<RequestType, ResponseType, PostProcessReturnType> setAsSyncExecutor() {
    this.syncExecutor = true;
    return this;
  }

  /**
   * Takes a response produced elsewhere, unchecked-cast to this API's response type, and replaces
   * the central service later passed to deInitialize; the one-argument overload passes null for
   * it.
   */
  public final StatusCodeObjectWrapper<PostProcessReturnType> postExecute(Context applicationContext, BaseResponse apiResponseObject, Class<? extends IntentService> centralService) {
    this.apiResponseObject = (ResponseType) apiResponseObject;
    this.centralService = centralService;
    return getStatusOnPostExecute(applicationContext);
  }

  public final StatusCodeObjectWrapper<PostProcessReturnType> postExecute(Context applicationContext, Class<? extends IntentService> centralService) {
    return postExecute(applicationContext, apiResponseObject, centralService);
  }

  public StatusCodeObjectWrapper<PostProcessReturnType> postExecute(Context applicationContext) {
    return postExecute(applicationContext, apiResponseObject, null);
  }

  /**
   * Maps the stored exception to the result. A server status exception keeps its own code in the
   * status; any other exception is reported as the server being unreachable. With no exception
   * onPostExecute runs, and a throw there becomes the status. Every result here wraps a null
   * value.
   */
  protected StatusCodeObjectWrapper<PostProcessReturnType> getStatusOnPostExecute(Context applicationContext) {
    if (apiExecutionException != null) {
      if (apiExecutionException instanceof ServerStatusCodeException) {
        String serviceStatusCode = ((ServerStatusCodeException) apiExecutionException).getCode();
        // Client access denied: disable the client and remember when to try initializing again
        if ("1.ICK.CAR".equals(serviceStatusCode) ||
            "1.ICK.ECK".equals(serviceStatusCode)) {
          // Must run before the block below, which saves the cached field this call fills. A write
          // failure inside the block is printed only in debuggable builds, and the retry time is
          // saved in every case.
          getCachedCommonClientConfiguration(applicationContext).setClientServiceLevel(ClientServiceLevel.DISABLED);
          try {
            FocusServices.getInstance().deInitialize(applicationContext, getCentralService());
            ClientConfiguration.replaceConfiguration(applicationContext, cachedCommonClientConfiguration);
          } catch (CoreStorageWriteException e) {
            if (BaseContextUtils.isDebuggable()) {
              e.printStackTrace();
            }
          }
          saveNextRetryTime(applicationContext, serviceStatusCode);
        }
        return new StatusCodeObjectWrapper<PostProcessReturnType>(StatusCodeUtils.serverStatusCodeException(((ServerStatusCodeException) apiExecutionException)), null);
      }
      return new StatusCodeObjectWrapper<PostProcessReturnType>(StatusCodeUtils.serverUnreachableFailure(), null);
    }
    try {
      onPostExecute(applicationContext);
    } catch (StatusCodeWrapperException exception) {
      return new StatusCodeObjectWrapper<PostProcessReturnType>(exception.getStatusCode(), null);
    }
    return new StatusCodeObjectWrapper<PostProcessReturnType>(StatusCode.successfulStatusCode(), null);
  }

  /**
   * This and the two other should hooks default to false and are passed as flags to executeRequest
   * on every send, so subclasses override them to change those flags.
   */
  protected boolean shouldRequestBePermanentlyPersisted() {
    return false;
  }

  protected boolean shouldPostProcessRequest() {
    return false;
  }

  /**
   * Writes into a private preferences file named by the first 10 characters of
   * CipherUtils.hexStringDigest of the package name bytes. The retry time is now plus 1000 × 60 ×
   * 60 × 24 = 86,400,000 ms, one day; any error is ignored so the status is still returned.
   */
  private void saveNextRetryTime(Context applicationContext, String statusCode) {
    try {
      SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(CipherUtils.hexStringDigest(applicationContext.getPackageName().getBytes()).substring(0, 10), Context.MODE_PRIVATE);
      if (sharedPreferences != null) {
        sharedPreferences.edit()
            .putLong("nextInitRetryOnAccessDenied", System.currentTimeMillis() + (1000 * 60 * 60 * 24))
            .putString("code", statusCode)
            .commit();
      }
    } catch (Throwable ignored) {
    }
  }

  /**
   * An explicit URL from setServiceUrl wins; otherwise it is looked up by the request's runtime
   * class.
   */
  public String getServiceUrl(BaseRequest apiRequestObject) {
    if (serviceUrl != null) {
      return serviceUrl;
    }
    return ApiKeyConfigurations.requestClassToApiKeyMap.get(apiRequestObject.getClass());
  }

  public FocusApi setServiceUrl(String serviceUrl) {
    this.serviceUrl = serviceUrl;
    return this;
  }

  protected boolean shouldAllowMultipleSyncRequests() {
    return false;
  }
}

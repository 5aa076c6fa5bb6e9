package com.zennoza.android.sdk.services.impl;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;
import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.base.model.ScanMode;
import com.zennoza.android.sdk.common.configuration.ClientServiceLevel;
import com.zennoza.android.sdk.common.configuration.UserServiceLevel;
import com.zennoza.android.sdk.common.internal.operations.AbstractServiceOperationModeFactory;
import com.zennoza.android.sdk.common.internal.state.FocusSdkState;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.CipherUtils;
import com.zennoza.android.sdk.common.internal.utils.CollectionUtils;
import com.zennoza.android.sdk.common.internal.utils.IntentUtils;
import com.zennoza.android.sdk.common.internal.utils.PackageUtils;
import com.zennoza.android.sdk.common.internal.utils.PreferenceUtils;
import com.zennoza.android.sdk.common.internal.utils.StateUtils;
import com.zennoza.android.sdk.common.internal.wrappers.FALocationKeyInternalWrapper;
import com.zennoza.android.sdk.common.internal.wrappers.FALocationObjectInternalWrapper;
import com.zennoza.android.sdk.common.messaging.StatusCode;
import com.zennoza.android.sdk.common.messaging.StatusCodeObjectWrapper;
import com.zennoza.android.sdk.common.user.UserForm;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.exceptions.CoreStorageException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageInitializationException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageUnknownClassException;
import com.zennoza.android.sdk.data.utils.ServerDate;
import com.zennoza.android.sdk.data.utils.ServerTime;
import com.zennoza.android.sdk.plugin.FocusSdkPlugin;
import com.zennoza.android.sdk.scheduler.SchedulerManager;
import com.zennoza.android.sdk.scheduler.config.SchedulerSetting;
import com.zennoza.android.sdk.scheduler.exceptions.FocusSchedulerInitializationException;
import com.zennoza.android.sdk.services.communications.transport.callback.IRequestCallbacks;
import com.zennoza.android.sdk.services.configurations.ClientConfiguration;
import com.zennoza.android.sdk.services.configurations.UserConfiguration;
import com.zennoza.android.sdk.services.exceptions.FocusInvalidConfigurationException;
import com.zennoza.android.sdk.services.exceptions.FocusSdkInitializationException;
import com.zennoza.android.sdk.services.schedulers.PredictLocationScheduler;
import com.zennoza.android.sdk.services.utils.PlayServicesUtil;
import com.zennoza.android.sdk.services.utils.StatusCodeUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Focus API blocks. This is the class which contains the definition for Focus APIs
 */
public class FocusServices {
    private static final String TAG = "FocusServices";

    private volatile boolean hasBeenInitialized;

    private IRequestCallbacks responseCallbackListener;

    /**
     * Retrieve singleton instance of FocusService
     *
     * @return singleton instance of FocusService
     */
    public static FocusServices getInstance() {
        return SingletonHolder.singletonInstance;
    }

    /**
     * Get the callback listener set by application
     *
     * @return listener
     */
    public IRequestCallbacks getResponseCallbackListener() {
        return responseCallbackListener;
    }

    /**
     * Set the listener to receive responses from faf services
     *
     * @param responseCallbackListener listener for response and exceptions
     */
    public FocusServices setResponseCallbackListener(
            IRequestCallbacks responseCallbackListener) {
        this.responseCallbackListener = responseCallbackListener;
        return this;
    }

    /**
     * Initialisation of SDK
     *
     * @param applicationContext Application Context
     * @param centralService     service where background jobs will be added
     * @throws FocusSdkInitializationException     thrown when SDK would not be able to init itself
     * @throws FocusInvalidConfigurationException - thrown when SDK would not be able to extract the
     *                                            required configuration parameters from the manifest file
     */
    public synchronized void initialize(Context applicationContext,
                                        Class<? extends IntentService> centralService)
            throws FocusSdkInitializationException, FocusInvalidConfigurationException {


        // The stored state decides which setup steps run below; it is overridden when the device
        // clock no longer agrees with the saved server time.
        FocusSdkState currentState = StateUtils.getSdkState(applicationContext);
        //If the current state is starting up, it is already taken care of, for any other state where the time is tampered or a time jump is generated,
        //the state should be set to the starting up and initialise again.
        if (!FocusSdkState.STARTING_UP.equals(currentState) && isTimeInvalid(applicationContext))
        {
            // Any state other than STARTING_UP is forced back to STARTING_UP after a clock reset
            // or a manual time change, so the client is verified again.
            currentState = FocusSdkState.STARTING_UP;
        }

        /* When the SDK State is All OK, initialisation is forced again if the associated ad_id has changed or the udcm code is missing */

        if(FocusSdkState.ALL_OK.equals(currentState)) {

            //If the advertising id has changed, the stored advertising id is cleared and the configuration is marked invalid.
            if(isAdvertisingIdChanged(applicationContext))
            {
                // A changed advertising id invalidates the configuration even when this process
                // was already initialised, so the client registers again. The stored id is cleared
                // here and is written again only after a successful registration.
                currentState = FocusSdkState.INVALID_CONFIGURATION;
                PreferenceUtils.clearPrefs(applicationContext, "ad_id");
            }
            else if (hasBeenInitialized) {
                /* Initialisation has already been done, return immediately here. */
                return;
            }

            // This check runs on a changed advertising id and on an ALL_OK state not yet
            // initialised in this process. A missing or empty udcm code, or a read failure, pushes
            // the state to INVALID_CONFIGURATION.
            String udcmCode = null;
            try {
                UserConfiguration configuration = UserConfiguration
                        .getConfiguration(applicationContext);
                udcmCode = configuration.getUdcmCode();

                if (udcmCode == null || udcmCode.length() < 1) {
                    //If udcm code is missing, set the state to invalid configuration to force reset the component
                    currentState = FocusSdkState.INVALID_CONFIGURATION;
                }
            } catch (CoreStorageReadException e) {
                currentState = FocusSdkState.INVALID_CONFIGURATION;
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }
        }

        // Debug mode is set up before the manifest check, so isDebuggable() reflects this
        // application from here on.
        BaseContextUtils.initDebugMode(applicationContext);

        // A manifest problem is stored as INVALID_CONFIGURATION before the exception is thrown.
        // That way the next call re-verifies the client instead of trusting an older ALL_OK.
        String message = checkSdkConfiguration(applicationContext);
        if (message != null) {
            currentState = FocusSdkState.INVALID_CONFIGURATION;
            StateUtils.storeState(applicationContext, currentState);
            throw new FocusInvalidConfigurationException(message);
        }

        // The database must be ready before verifyClient, runSchedulers and the scheduler query
        // below use DataHelper.
        if (!DataHelper.isInitialized()) {
            // initialise database
            initialiseDatabase(applicationContext);
        }

        // The finally block always stores currentState, even when an exception is thrown. The one
        // case that skips the finally is the manifest error above, which stores its own state and
        // throws before the try.
        try {
            switch (currentState) {
                case ALL_OK:
                    break;
                case PERMISSION_UNAVAILABLE:
                    // Missing permissions count as a configuration problem. Control then falls
                    // through into client verification.
                    currentState = FocusSdkState.INVALID_CONFIGURATION;
                    //Fall-through to verify client
                case STARTING_UP:
                case INVALID_CONFIGURATION:
                    // Verification registers the service with a null central service, so the
                    // request runs synchronously on this thread.
                    boolean isClientVerified = verifyClient(applicationContext);

                    // return without storing state in this case
                    if (!isClientVerified) {
                        // The finally block still runs on this return, so the current state
                        // (STARTING_UP or INVALID_CONFIGURATION) is stored again and plugins are
                        // still initialised.
                        return;
                    }

                    // Once verification succeeds, control falls through so the schedulers start in
                    // the same call.
                    currentState = FocusSdkState.SETUP_VERIFIED;
                    // fall through to run schedulers
                case SETUP_VERIFIED:
                    runSchedulers(applicationContext, centralService);
                    currentState = FocusSdkState.ALL_OK;
                    // Later calls see ALL_OK together with this flag and return early.
                    hasBeenInitialized = true;
                    break;

                default:
                    // Unknown states return without starting schedulers. The finally block still
                    // stores the state unchanged.
                    return;

            }

            // This catch-up step runs on every path that reaches here: ALL_OK, SETUP_VERIFIED, or
            // freshly verified. Any failure in it is swallowed so it cannot break initialisation.
            try {
                // if predict location scheduler time duration has expired by more than 30 seconds, then predict location immediately
                String predictSchedulerClassName = PredictLocationScheduler.class.getName();
                // Only the first 100 scheduler settings are checked.
                List<SchedulerSetting> settings = DataHelper
                        .getInstance()
                        .getAll(
                                SchedulerSetting.class,
                                0, 100);
                for (SchedulerSetting setting : settings) {
                    if (setting.getSchedulerClassName().contains(predictSchedulerClassName)) {
                        // Example: set at 1000000 with a period of 600000 gives a due time of
                        // 1600000. If server time is 1650000, the tolerance makes it 1620000,
                        // which is past due, so prediction runs now.
                        long nextSchedulerTime = setting.getTimeAtWhichScheduleTimePeriodWasSet() + setting.getSchedulerTimePeriod();
                        long predictionDate = ServerDate.getInstance(
                                applicationContext).getTime();
                        predictionDate = predictionDate - 30000; // 30 seconds tolerance
                        if (nextSchedulerTime < predictionDate) {
                            SchedulerManager
                                    .getInstance()
                                    .runScheduleCycle(
                                            applicationContext,
                                            centralService,
                                            new String[]{PredictLocationScheduler.class
                                                    .getName()});
                            // Only one immediate prediction cycle is triggered, even when several
                            // settings match.
                            break;
                        }
                    }
                }
            } catch (Exception ignore) {
            }

            // The flag is also set on the ALL_OK path, which is reached when the state was already
            // ALL_OK but this process had not yet initialised.
            hasBeenInitialized = true;

        } finally {
            StateUtils.storeState(applicationContext, currentState);
            try {
                // Plugin initialisation runs on every exit, including the failure paths. Its
                // errors are swallowed so they cannot hide the original outcome.
                FocusSdkPlugin.initializePlugins(applicationContext);
            } catch (Throwable ignore) {
                if (BaseContextUtils.isDebuggable()) {
                    ignore.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only when a non-null advertising id differs from the stored one. A null id or
     * any failure counts as unchanged. When nothing has been stored yet, a present id counts as
     * changed.
     */
    private boolean isAdvertisingIdChanged(Context applicationContext) {
        /*
         * Get the Advertising ID and compare it with the stored one
         */
        String advertisingId = null;
        try {
            advertisingId = PlayServicesUtil.getAndroidAdvertisingId(applicationContext);

            //If advertising id is null, treat this as a value not changed case.
            if(advertisingId == null)
                return false;

            String previousAdvertisingId = PreferenceUtils.getStringPreference(applicationContext, "ad_id");

            //If the advertising id is same as previous one, return false else return true.
            if (advertisingId.equals(previousAdvertisingId)) {
                return false;
            }

            return true;
        }
        catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * Detects a reboot or a manual clock change by projecting the saved server time forward with
     * elapsedRealtime. This method initialises DataHelper itself, because it runs before
     * initialize() reaches initialiseDatabase.
     */
    private boolean isTimeInvalid(Context applicationContext) {
        try
        {
            if(!DataHelper.isInitialized() && applicationContext != null) {
                DataHelper.initialize(applicationContext);
            }

            List<ServerTime> queryList = DataHelper.getInstance().getAll(ServerTime.class, 0, 1);
            // With no saved server time there is nothing to compare against, so the time is
            // treated as valid.
            if(CollectionUtils.isEmpty(queryList) || queryList.get(0) == null) {
                //All ok, if server time is not available
                return false;
            } else {
                ServerTime serverTimeObj = queryList.get(0);
                // elapsedRealtime restarts from zero on boot. A saved value larger than the
                // current one therefore means the device rebooted after the save.
                if(serverTimeObj.getElapsedTime() > SystemClock.elapsedRealtime())
                {
                    //When the saved elapsed time is greater than the current elapsed realtime, then reset is happened.
                    // Return true as time is invalid.
                    return true;
                }
                else {
                    //Calculate the time based on the elapsed time saved in Server time object.
                    long time = serverTimeObj.getServerTime().getTime() - serverTimeObj.getDeviceTimeDelta() + SystemClock.elapsedRealtime() - serverTimeObj.getElapsedTime();

                    //Check if the time based on elapsed time is same as the device time with an extra buffer of 5 seconds, if the time is manually changed.
                    if (Math.abs(time - System.currentTimeMillis()) > 5 * 1000)
                    {
                        return true;
                    }
                }
            }
            return false;
        }
        catch (CoreStorageUnknownClassException | CoreStorageReadException | CoreStorageInitializationException exp)
        {
            //When a storage exception occurs, skip the check.
            return false;
        }
    }

    /**
     * Returns null when the manifest is acceptable, otherwise an error message. Both 'focusKey'
     * and 'focus_env' must be present. A 'focus_env' present with a null value is accepted.
     * "local" must match exactly, while prod and sandbox ignore case.
     */
    public String checkSdkConfiguration(Context applicationContext) {

        Bundle metaData = PackageUtils
                .getApplicationMetaData(applicationContext);

        if (metaData == null) {
            return "Couldn't find manifest entries required for successful integration";
        }

        if (!metaData.containsKey("focusKey")) {
            return "Invalid Configuration, missing 'focusKey' variable in Manifest declaration";
        }

        if (metaData.containsKey("focus_env")) {

            String env = metaData.getString("focus_env");
            if (env != null && !env.equals("local") && !env.equalsIgnoreCase("prod") && !env.equalsIgnoreCase("sandbox")) {
                return "Invalid Configuration, improper 'focus_env' variable in Manifest declaration! "
                        + "Possible value : [prod, sandbox]";
            } else {
                return null;
            }
        }
        return "Invalid configuration, missing manifest entry 'focus_env' in manifest file";
    }

    /**
     * Marks the SDK setup as verified and initialises the SDK again
     *
     * @param applicationContext
     * @param centralService
     * @throws FocusSdkInitializationException
     * @throws FocusInvalidConfigurationException
     */
    public synchronized void processSdkVerified(Context applicationContext,
                                                Class<? extends IntentService> centralService) throws
            FocusSdkInitializationException,
            FocusInvalidConfigurationException {
        // The flag is cleared so that initialize() does not return early. Storing SETUP_VERIFIED
        // sends it straight to starting the schedulers without another registration.
        hasBeenInitialized = false;
        StateUtils.storeState(applicationContext, FocusSdkState.SETUP_VERIFIED);
        // with the state set to setup verified, initialisation starts the schedulers
        this.initialize(applicationContext, centralService);
    }

    private void runSchedulers(Context applicationContext,
                               Class<? extends IntentService> centralService)
            throws FocusSdkInitializationException {

        // initSchedulers is skipped when the scheduling service is already running, so repeated
        // initialisation does not start it twice.
        if (!SchedulerManager.getInstance()
                .isSchedulingServiceRunning(applicationContext, centralService)) {
            // if only scheduler is already not running
            try {
                SchedulerManager.getInstance().initSchedulers(
                        applicationContext, centralService);
            } catch (FocusSchedulerInitializationException e) {
                throw new FocusSdkInitializationException("Could not start schedule manager", e);
            }
        }
    }

    private void initialiseDatabase(Context applicationContext)
            throws FocusSdkInitializationException {
        try {
            DataHelper.initialize(applicationContext);
        } catch (CoreStorageInitializationException e) {
            throw new FocusSdkInitializationException(e);
        }
    }

    /**
     * The client counts as verified only when registration succeeds synchronously in this call.
     */
    private boolean verifyClient(Context applicationContext) {

        // register service synchronously
        StatusCodeObjectWrapper<Void> registerServiceRequestStatus = registerService(
                applicationContext, null);

        return registerServiceRequestStatus.getStatusCode().isSuccessful();
    }

    /**
     * Return if Focus SDK has been initialized
     *
     * @return true if the SDK has been initialized, else false
     */
    public boolean isInitialized() {
        return hasBeenInitialized;
    }

    /**
     * Resets to STARTING_UP and deletes the user configuration, so the next initialize() must
     * verify the client again. Each cleanup step swallows its own failure so the other still runs.
     */
    void deInitialize(Context applicationContext,
                      Class<? extends IntentService> centralService) {
        hasBeenInitialized = false;
        StateUtils.storeState(applicationContext, FocusSdkState.STARTING_UP);
        try {
            DataHelper.getInstance().removeAll(
                    UserConfiguration.class);
            // force delete userObject
        } catch (CoreStorageInitializationException | CoreStorageUnknownClassException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        } catch (Throwable ignored) {

        }

        try {
            SchedulerManager.getInstance().stopSchedulers(applicationContext, centralService);
        } catch (FocusSchedulerInitializationException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * With a null central service the API is prepared and executed on the calling thread, and its
     * real result is returned. Otherwise only the preparation status is returned with a null
     * object, and the outcome arrives through the central service.
     */
    private <T> StatusCodeObjectWrapper<T> runApi(Context applicationContext,
                                                  Class<? extends IntentService> centralService,
                                                  FocusApi<? extends BaseRequest, ? extends BaseResponse, T> apiInstance) {
        // set central service in API instance
        apiInstance.setCentralService(centralService);

        // if central service is null, execute it in same thread. Invoking sync executor
        if (centralService == null) {
            return apiInstance.executeSync(applicationContext);
        }
        // prepare API Request object.
        StatusCode preparationStatusCode = apiInstance.prepare(applicationContext);

        // If unable to prepare the request, return the preparation status
        if (!preparationStatusCode.isSuccessful()) {
            return new StatusCodeObjectWrapper<T>(preparationStatusCode,
                    null);
        }

        // upon successful preparation

        Intent intent = new Intent();
        // The API instance travels in the intent as an extra, so it and its prepared request must
        // be serialisable.
        intent.putExtra("api", apiInstance);

        // execute the API in the central service
        IntentUtils.startServiceInOperationMode(applicationContext,
                centralService,
                AbstractServiceOperationModeFactory.OperationMode.API_EXECUTION,
                intent);

        return new StatusCodeObjectWrapper<T>(preparationStatusCode,
                null);
    }

    /**
     * Performs a health check
     *
     * @param applicationContext
     * @param centralServiceClass
     */
    public StatusCode performHealthCheck(Context applicationContext,
                                         Class<? extends IntentService> centralServiceClass) {

        // making response callback listener to null
        responseCallbackListener = null;

        return runApi(applicationContext, centralServiceClass,
                new FocusHealthCheckService.HealthCheckApi()).getStatusCode();
    }

    /**
     * Fetches the user
     *
     * @param applicationContext
     * @param centralServiceClass
     */
    public void fetchUser(Context applicationContext,
                          Class<? extends IntentService> centralServiceClass) {

        runApi(applicationContext, centralServiceClass,
                new FocusUserManagementService.FetchUserApi());
    }

    /**
     * To register client device
     *
     * @param applicationContext
     * @param centralServiceClass
     * @return Status code to identify if the API was successful
     */
    public StatusCodeObjectWrapper<Void> registerService(
            Context applicationContext,
            Class<? extends IntentService> centralServiceClass) {

        FocusSdkState sdkState = StateUtils.getSdkState(applicationContext);
        // The back-off gate applies only while the state is STARTING_UP or INVALID_CONFIGURATION.
        // Other states always call the server.
        if (FocusSdkState.STARTING_UP.equals(sdkState)
                || FocusSdkState.INVALID_CONFIGURATION.equals(sdkState)) {
            // if service is starting up or configuration is invalid, have a check of exponential
            // back-off times
            try {
                // Back-off data is kept in a preference file named after the first 10 characters
                // of the package-name digest.
                SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(
                        // first 10 characters of the hex digest of the package name as preference name
                        CipherUtils.hexStringDigest(applicationContext.getPackageName().getBytes())
                                .substring(0, 10)
                        , Context.MODE_PRIVATE);

                long retryOnAccessDeniedTime = -1;

                if (sharedPreferences != null) {
                    retryOnAccessDeniedTime = sharedPreferences.getLong("nextInitRetryOnAccessDenied", -1);
                }


                // A stored time of zero or less, or a missing one, means no back-off is active.
                if (retryOnAccessDeniedTime > 0) {

                    // While the retry time is still in the future, the cached denial is returned
                    // and no request is made. The cached code picks the status: "1.ICK.CAR" (also
                    // the default) gives client access revoked, and anything else gives client key
                    // expired.
                    if (System.currentTimeMillis() - retryOnAccessDeniedTime < 0) {
                        final StatusCodeObjectWrapper statusCodeObjectWrapper;
                        String code = sharedPreferences.getString("code", "1.ICK.CAR");

                        if ("1.ICK.CAR".equals(code)) {
                            statusCodeObjectWrapper = new StatusCodeObjectWrapper<Void>(
                                    StatusCodeUtils.clientAccessRevoked(), null);

                        } else {
                            statusCodeObjectWrapper = new StatusCodeObjectWrapper<Void>(
                                    StatusCodeUtils.clientKeyExpired(), null);
                        }


                        // invoked before exponential back-off time. Hence, disallowing calling

                        if (responseCallbackListener != null) {
                            // The callback is delivered on the main thread. The listener is
                            // checked again when it runs because it may be cleared in the
                            // meantime.
                            Handler handler = new Handler(Looper.getMainLooper());

                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        if (responseCallbackListener != null) {
                                            responseCallbackListener
                                                    .onResponseCallback(statusCodeObjectWrapper);
                                        }
                                    } catch (Throwable ignore) {

                                    }
                                }
                            });
                        }

                        return statusCodeObjectWrapper;
                    } else if (sharedPreferences != null) {
                        // Once the back-off time has passed, the stored time and code are removed
                        // so the next attempt proceeds normally.
                        sharedPreferences.edit().remove("nextInitRetryOnAccessDenied").remove
                                ("code").commit();
                    }
                }
            } catch (Throwable ignored) {

            }
        }
        StatusCodeObjectWrapper<Void> userStatusCode = runApi(applicationContext,
                centralServiceClass,
                new FocusStateManagementService.RegisterServiceApi());

        // The listener hears only about failures here. A success is reported only through the
        // return value.
        if (!userStatusCode.getStatusCode().isSuccessful()) {
            if (responseCallbackListener != null) {
                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            if (responseCallbackListener != null) {
                                responseCallbackListener
                                        .onResponseCallback(userStatusCode);
                            }
                        } catch (Throwable ignore) {

                        }
                    }
                });
            }
        }

        return userStatusCode;
    }

    /**
     * To register user
     *
     * @param applicationContext
     * @param userFormObject
     * @return Status code to identify if the user registration was successful
     */
    public StatusCodeObjectWrapper registerUser(Context applicationContext,
                                                UserForm userFormObject,
                                                Class<? extends IntentService> centralServiceClass) {

        return runApi(applicationContext, centralServiceClass,
                new FocusUserManagementService.RegisterUserApi(userFormObject));
    }

    /**
     * To unregister user
     *
     * @param applicationContext - context to initiate unregister user
     * @return Status code to identify if the user unregistration was successful
     */
    public StatusCodeObjectWrapper unregisterUser(Context applicationContext,
                                                  Class<? extends IntentService> centralServiceClass) {
        return runApi(applicationContext, centralServiceClass,
                new FocusUserManagementService.UnregisterUserApi());
    }

    /**
     * Predict the location based on location parameters
     *
     * @param applicationContext
     * @param scanMode
     * @param centralServiceClass
     * @return status code indicating if the operation has been performed successfully. If it is
     * false, then callback will never be triggered by SDK. It is not mandatory to set
     * {@link IRequestCallbacks} before calling this method
     */
    public StatusCodeObjectWrapper<FALocationKeyInternalWrapper> predictLocation(
            Context applicationContext, ScanMode scanMode,
            Class<? extends IntentService> centralServiceClass) {

        // making response callback listener to null
        responseCallbackListener = null;

        return runApi(applicationContext, centralServiceClass,
                new FocusLocationManagementService.PredictLocationApi().setScanMode(scanMode));
    }

    /**
     * predict location based on batch mode.
     *
     * @param applicationContext
     * @param scanMode
     * @param centralServiceClass
     * @return
     */
    public StatusCodeObjectWrapper<Void> predictLocationBatch(
            Context applicationContext, ScanMode scanMode,
            Class<? extends IntentService> centralServiceClass) {
        // making response callback listener to null
        responseCallbackListener = null;

        return runApi(applicationContext, centralServiceClass,
                new FocusBatchLocationManagementService.PredictLocationApi().setScanMode(scanMode));
    }

    /**
     * Get the location for the given location key
     *
     * @param applicationContext
     * @param predictionKey
     * @param readTime
     * @param requestId
     * @param centralService
     * @param predictLocationNextTrackTime
     * @return status code indicating if the operation has been performed successfully. If it is
     * false, then {@link #setResponseCallbackListener(com.zennoza.android.sdk.services.communications.transport.callback.IRequestCallbacks)}
     * will never be called by the SDK
     */
    public StatusCodeObjectWrapper<FALocationObjectInternalWrapper> getLocationByClient(
            Context applicationContext, String predictionKey, Date readTime,
            String requestId,
            Class<? extends IntentService> centralService,
            long predictLocationNextTrackTime) {

        // making response callback listener to null
        responseCallbackListener = null;

        return runApi(applicationContext, centralService,
                new FocusLocationDataManagementService.GetLocationByClientApi(predictionKey,
                        requestId).setScanTime(readTime)
                        .setPredictLocationNextTrackTime(predictLocationNextTrackTime));
    }

    /**
     * This API will help in passing any arbitrary parameters with a location
     *
     * @param applicationContext
     * @param scanMode
     * @param locationKey
     * @param scanTime
     * @param locationParams
     * @param centralService
     */
    public StatusCodeObjectWrapper<Void> associateLocationParams(
            Context applicationContext, ScanMode scanMode, String locationKey,
            Date scanTime, Map<String, String> locationParams,
            Class<? extends IntentService> centralService) {

        // making response callback listener to null
        responseCallbackListener = null;

        return runApi(applicationContext, centralService,
                new FocusAssociateLocationParams.AssociateLocationParamsApi().setScanMode(scanMode)
                        .setScanTime(scanTime).setLocationKey(locationKey)
                        .setEventParams(locationParams));
    }

    /**
     * Sends the pending sync requests
     *
     * @param applicationContext  - application context
     * @param handlingServiceClass - pass IntentService instance to handle synchronisation request
     *                             in background
     */
    public void syncRequests(Context applicationContext,
                             Class<? extends IntentService> handlingServiceClass) {
        // making response callback listener to null
        responseCallbackListener = null;

        FocusRequestSyncService.getInstance().sendSyncRequests(applicationContext,
                handlingServiceClass);
    }

    /**
     * To update user with updated user information data
     *
     * @param applicationContext
     * @param newUserFormInfo
     * @param centralServiceClass
     * @return status code indicating if the operation has been performed successfully. If it is
     * false, then callback will never be triggered by SDK. It is not mandatory to set
     * {@link IRequestCallbacks} before calling this method
     */
    public StatusCodeObjectWrapper updateUserInfo(Context applicationContext, UserForm newUserFormInfo,
                                                  Class<? extends IntentService> centralServiceClass) {

        return runApi(applicationContext, centralServiceClass,
                new FocusUserManagementService.UpdateUserInfoApi(newUserFormInfo));
    }

    /**
     * To update device configuration if anything has changed
     *
     * @param applicationContext
     */
    public void updateDeviceConfiguration(Context applicationContext, Class<? extends IntentService> centralServiceClass) {

        // making response callback listener to null
        responseCallbackListener = null;

        runApi(applicationContext, centralServiceClass,
                new FocusUserManagementService.UpdateDeviceConfigurationApi());
    }

    /**
     * To update device configuration if anything has changed
     *
     * @param applicationContext
     * @param initializeSchedulers flag to update schedulers after the configuration has changed
     */
    public void updateDeviceConfiguration(Context applicationContext,
                                          Class<? extends IntentService> centralServiceClass,
                                          boolean initializeSchedulers) {

        // making response callback listener to null
        responseCallbackListener = null;

        runApi(applicationContext, centralServiceClass,
                new FocusUserManagementService.UpdateDeviceConfigurationApi().setInitializeSchedulers(
                        initializeSchedulers));
    }

    /**
     * Enable user if it was previously disabled
     *
     * @param applicationContext
     * @return status code indicating if the operation has been performed successfully. If it is
     * false, then callback will never be triggered by SDK. It is not mandatory to set
     * {@link IRequestCallbacks} before calling this method
     */
    public StatusCodeObjectWrapper enableUser(Context applicationContext,
                                              Class<? extends IntentService> centralServiceClass) {

        return runApi(applicationContext, centralServiceClass,
                new FocusUserManagementService.EnableUserApi());
    }

    /**
     * Disable the user
     *
     * @param applicationContext
     * @return status code indicating if the operation has been performed successfully. If it is
     * false, then callback will never be triggered by SDK. It is not mandatory to set
     * {@link IRequestCallbacks} before calling this method
     */
    public StatusCodeObjectWrapper disableUser(Context applicationContext,
                                               Class<? extends IntentService> centralServiceClass) {

        return runApi(applicationContext, centralServiceClass,
                new FocusUserManagementService.DisableUserApi());
    }

    /**
     * Enable the device of user.
     *
     * @param applicationContext
     * @return status code indicating if the operation has been performed successfully. If it is
     * false, then callback will never be triggered by SDK. It is not mandatory to set
     * {@link IRequestCallbacks} before calling this method
     */
    public StatusCodeObjectWrapper enableUserDevice(Context applicationContext,
                                                    Class<? extends IntentService> centralServiceClass) {

        return runApi(applicationContext, centralServiceClass,
                new FocusUserManagementService.EnableUserDeviceApi());
    }

    /**
     * Disable the device of user
     *
     * @param applicationContext
     * @return status code indicating if the operation has been performed successfully. If it is
     * false, then callback will never be triggered by SDK. It is not mandatory to set
     * {@link IRequestCallbacks} before calling this method
     */
    public StatusCodeObjectWrapper disableUserDevice(Context applicationContext,
                                                     Class<? extends IntentService> centralServiceClass) {

        return runApi(applicationContext, centralServiceClass,
                new FocusUserManagementService.DisableUserDeviceApi());
    }

    /**
     * Enable the background tracking for device of the user.
     *
     * @param applicationContext
     * @return status code indicating if the operation has been performed successfully. If it is
     * false, then callback will never be triggered by SDK. It is not mandatory to set
     * {@link IRequestCallbacks} before calling this method
     */
    public StatusCodeObjectWrapper enableBackgroundTracking(Context applicationContext,
                                                            Class<? extends IntentService> centralServiceClass) {

        return runApi(applicationContext, centralServiceClass,
                new FocusUserManagementService.EnableBackgroundTrackingApi());
    }

    /**
     * Disable the background tracking for device of the user.
     *
     * @param applicationContext
     * @return status code indicating if the operation has been performed successfully. If it is
     * false, then callback will never be triggered by SDK. It is not mandatory to set
     * {@link IRequestCallbacks} before calling this method
     */
    public StatusCodeObjectWrapper disableBackgroundTracking(Context applicationContext,
                                                             Class<? extends IntentService> centralServiceClass) {

        return runApi(applicationContext, centralServiceClass,
                new FocusUserManagementService.DisableBackgroundTrackingApi());
    }

    /**
     * Lets plugin APIs use the same execution path. The cast picks the generic overload; without
     * it this method would call itself.
     */
    public StatusCodeObjectWrapper runApi(Context applicationContext,
                                          Class<? extends IntentService> centralServiceClass, FocusPluginApi apiInstance) {
        return runApi(applicationContext, centralServiceClass,
                (FocusApi<? extends BaseRequest, ? extends BaseResponse, ?>) apiInstance);
    }

    public ClientServiceLevel getClientServiceLevel() {
        try {
            ClientConfiguration clientConfig = ClientConfiguration.getConfiguration();
            return clientConfig.getClientServiceLevel();
        } catch (CoreStorageException e) {
            // When the configuration cannot be read, the client defaults to ENABLED.
            return ClientServiceLevel.ENABLED;
        }
    }

    public UserServiceLevel getUserServiceLevel() {
        try {
            UserConfiguration userConfig = UserConfiguration.getConfiguration();
            return userConfig.getUserServiceLevel();
        } catch (CoreStorageException e) {
            // When the configuration cannot be read, the user defaults to ALL_SERVICES_ON.
            return UserServiceLevel.ALL_SERVICES_ON;
        }
    }

    /**
     * Sends the details of a served location
     *
     * @param applicationContext
     * @param centralServiceClass
     * @param arenaUPID
     * @param trackDate
     * @param predictLocationNextTrackDuration
     * @return
     */
    public StatusCodeObjectWrapper sendServedLocationDetails(
            Context applicationContext,
            Class<? extends IntentService> centralServiceClass,
            String arenaUPID, Date trackDate, long predictLocationNextTrackDuration) {

        // making response callback listener to null
        responseCallbackListener = null;

        return runApi(applicationContext, centralServiceClass, new FocusServedLocationDetails.ServedLocationDetailsApi().setLocationKey(arenaUPID).setReadTime(trackDate).setPredictLocationNextTrackDuration(predictLocationNextTrackDuration));
    }

    /**
     * Private constructor to avoid instantiating this.
     */
    private FocusServices() {
        // Singletons hidden constructor
    }

    /**
     * Holder-class idiom: the instance is created lazily on the first getInstance(), and class
     * initialisation makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private final static FocusServices singletonInstance = new FocusServices();
    }
}

package com.zennoza.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zennoza.android.sdk.base.model.ScanMode;
import com.zennoza.android.sdk.common.FAInfoWrapper;
import com.zennoza.android.sdk.common.configuration.ClientServiceLevel;
import com.zennoza.android.sdk.common.configuration.UserServiceLevel;
import com.zennoza.android.sdk.common.internal.operations.AbstractServiceOperationModeFactory;
import com.zennoza.android.sdk.common.internal.state.FocusSdkState;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.IntentUtils;
import com.zennoza.android.sdk.common.internal.utils.MapUtils;
import com.zennoza.android.sdk.common.internal.utils.StateUtils;
import com.zennoza.android.sdk.common.location.FALocation;
import com.zennoza.android.sdk.common.messaging.StatusCode;
import com.zennoza.android.sdk.common.messaging.StatusCodeObjectWrapper;
import com.zennoza.android.sdk.common.user.UserForm;
import com.zennoza.android.sdk.consensus.LocationProviderManager;
import com.zennoza.android.sdk.services.communications.transport.callback.IDisableBackgroundTrackingRequestListener;
import com.zennoza.android.sdk.services.communications.transport.callback.IDisableUserDeviceRequestListener;
import com.zennoza.android.sdk.services.communications.transport.callback.IDisableUserRequestListener;
import com.zennoza.android.sdk.services.communications.transport.callback.IEnableBackgroundTrackingRequestListener;
import com.zennoza.android.sdk.services.communications.transport.callback.IEnableUserDeviceRequestListener;
import com.zennoza.android.sdk.services.communications.transport.callback.IEnableUserRequestListener;
import com.zennoza.android.sdk.services.communications.transport.callback.IFetchUserResponseListener;
import com.zennoza.android.sdk.services.communications.transport.callback.IInitializeRequestListener;
import com.zennoza.android.sdk.services.communications.transport.callback.IRegisterRequestListener;
import com.zennoza.android.sdk.services.communications.transport.callback.IRequestCallbacks;
import com.zennoza.android.sdk.services.communications.transport.callback.IUnregisterRequestListener;
import com.zennoza.android.sdk.services.communications.transport.callback.IUpdateUserRequestListener;
import com.zennoza.android.sdk.services.exceptions.FocusInvalidConfigurationException;
import com.zennoza.android.sdk.services.exceptions.FocusSdkInitializationException;
import com.zennoza.android.sdk.services.impl.FocusServices;
import com.zennoza.android.sdk.services.impl.LocationUtils;
import com.zennoza.android.sdk.services.utils.ILocationReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the SDK: one process-wide instance held by SingletonHolder, with static helpers
 * that work before initialization and instance methods that need it.
 */
public class FocusSdk {

    /**
     * Upper limit handed to MapUtils.trimKeyValues, so an event map sent with a location request
     * is cut to this many entries.
     */
    private static final int EVENT_PARAM_SIZE = 5;
    /**
     * Written both by init and by the static setContext, so the application context of the last
     * context passed to any static entry point is the one every instance method uses.
     */
    private Context applicationContext;

    /**
     * The action is prefixed with the host package name, so receivers only match broadcasts meant
     * for this app; for package "a.b" the action becomes "a.b.com.zennoza.PREDICTED_LOCATION".
     */
    public static IntentFilter getPredictedLocationIntentFilter(Context context){
        return new IntentFilter(context.getPackageName() + "." + "com.zennoza.PREDICTED_LOCATION");
    }

 /**
  * Same package-prefixed scheme as the predicted-location filter, with a separate action so the
  * two streams can be received independently.
  */
 public static IntentFilter getBLEPredictedLocationIntentFilter(Context context){
        return new IntentFilter(context.getPackageName() + "." + "com.zennoza.BLE_PREDICTED_LOCATION");
    }





    /**
     * Internal callbackListener.  This is different than broadcast receiver
     */
    static IRequestCallbacks initializedResponseListener;

    /**
     * FocusSdk has to be initialized implicitly, before any operation is carried out. <br/>
     * <br/>
     * <i>Internal use only</i>
     *
     * @param context Context
     * @throws FocusSdkInitializationException
     * @throws FocusInvalidConfigurationException
     */
    static void initializeSync(Context context) throws FocusSdkInitializationException, FocusInvalidConfigurationException {
        // Runs init on the singleton; that call returns at once if the SDK already reports
        // initialized.
        SingletonHolder.singletonInstance.init(context);
    }

    /**
     * FocusSdk has to be initialized explicitly, before any other operation is carried out.
     *
     * @param context Context
     */

    public static void initialize(Context context) {
        initialize(context, null);
    }

    /**
     * FocusSdk has to be initialized explicitly, before any other operation is carried out. Callback is returned.
     *
     * @param context                  Context
     * @param initializeRequestListener IInitializeRequestListener
     */
    public static void initialize(Context context, IInitializeRequestListener initializeRequestListener) {
        // Stored before anything else so init can pass it to FocusServices once the SDK_INIT
        // service runs; a later call replaces the previous listener.
        initializedResponseListener = initializeRequestListener;

        if(context != null) {
            setContext(context);
        }

        if (!isInitialized()) {
            // An INVALID_CONFIGURATION state is reset to STARTING_UP so the new SDK_INIT run is
            // treated as a fresh start rather than ending at the old failure.
            if(StateUtils.getSdkState(context).equals(FocusSdkState.INVALID_CONFIGURATION)){
                StateUtils.storeState(context, FocusSdkState.STARTING_UP);
            }
            // Initialization is asynchronous: the service does the work and the listener is called
            // from there, not from this method.
            IntentUtils.startServiceInOperationMode(context, FocusSdkService.class, AbstractServiceOperationModeFactory.OperationMode.SDK_INIT);
        }else {

            if(initializeRequestListener != null){
                // Already initialized, so the listener gets status "0" at once and no service is
                // started.
                initializeRequestListener.onInitializeCallback(new StatusCodeObjectWrapper<>(StatusCode.newStatusCode("0", "Initialized successfully"), null));
            }
        }

    }

    private static class SingletonHolder {
        private static final FocusSdk singletonInstance = new FocusSdk();
    }

    /**
     * Throws until both FocusServices and the stored state agree the SDK is ready, so callers must
     * wait for the initialize callback first.
     */
    public static FocusSdk getInstance() throws FocusSdkInitializationException {
        if (!isInitialized()) {
            throw new FocusSdkInitializationException(new IllegalStateException("FocusSdk has to be initialized"));
        }
        return SingletonHolder.singletonInstance;
    }

    public static boolean isInitialized() {
        if (!FocusServices.getInstance().isInitialized()) {
            return false;
        }

        // Ready means FocusServices is up, a context has been stored and the stored state is
        // ALL_OK; a null context counts as not initialized.
        return SingletonHolder.singletonInstance.applicationContext !=null && FocusSdk.getSetupState(SingletonHolder.singletonInstance.applicationContext)==FocusSdkState.ALL_OK;
    }

    /**
     * Besides returning the stored state, this stores the context and, if the state is ALL_OK but
     * FocusServices is not up, starts SDK_INIT again to bring the in-memory services back in line
     * with the saved state.
     */
    public static FocusSdkState getSetupState(Context context) {

        if(context != null) {
            setContext(context);
        }

        FocusSdkState state = StateUtils.getSdkState(context);

        if(state == FocusSdkState.ALL_OK) {

            if (!FocusServices.getInstance().isInitialized()){
                IntentUtils.startServiceInOperationMode(context,FocusSdkService.class, AbstractServiceOperationModeFactory.OperationMode.SDK_INIT);
            }
        }

        return state;
    }

    public static String getFocusDeviceIdentifier(Context context){
        return BaseContextUtils.getDeviceUniqueIdentifier(context);
    }

    public static void setContext(Context context) {
        SingletonHolder.singletonInstance.applicationContext = context.getApplicationContext();
    }

    /**
     * Initializes the services unless the SDK is already initialized.
     *
     * @param context Context
     * @throws FocusSdkInitializationException
     * @throws FocusInvalidConfigurationException
     */
    public synchronized void init(Context context) throws FocusSdkInitializationException, FocusInvalidConfigurationException {
        // Repeated calls after success do nothing; synchronized so two threads cannot both start
        // FocusServices.
        if (isInitialized()) {
            return;
        }

        applicationContext = context;

        FocusServices.getInstance().setResponseCallbackListener(initializedResponseListener).initialize(context, FocusSdkService.class);
    }

    /**
     * This returns the FocusClient service level
     *
     * @return ClientServiceLevel
     */
    public ClientServiceLevel getClientState() {
        return FocusServices.getInstance().getClientServiceLevel();
    }

    /**
     * This returns the user service level
     *
     * @return UserServiceLevel
     */
    public UserServiceLevel getUserState() {
        return FocusServices.getInstance().getUserServiceLevel();
    }

    /**
     * Registers the user to FocusServices with userID. <br/>
     *
     * @param userId                   String
     * @param registerRequestListener IRegisterRequestListener
     */
    public void registerUser(final String userId, final IRegisterRequestListener registerRequestListener) {
        registerUser(new UserForm(userId), registerRequestListener);
    }


    /**
     * This method can be used to register user with FocusServices.
     * Registers the user to FocusServices with specified userForm
     *
     * @param userForm                 UserForm
     * @param registerRequestListener IRegisterRequestListener
     */
    public void registerUser(final UserForm userForm, final IRegisterRequestListener registerRequestListener) {

        // Each request replaces the response listener on the shared FocusServices, so overlapping
        // requests of different kinds share one listener slot.
        FocusServices.getInstance().setResponseCallbackListener(registerRequestListener).registerUser(applicationContext, userForm, FocusSdkService.class);

    }



    /**
     * Un registers the user from FocusServices. <br/>
     *
     * @param unregisterRequestListener IUnregisterRequestListener
     */
    public void unregisterUser(IUnregisterRequestListener unregisterRequestListener) {
        FocusServices.getInstance().setResponseCallbackListener(unregisterRequestListener).unregisterUser(applicationContext, FocusSdkService.class);
    }

    /**
     * Updates the user to FocusServices. <br/>
     *
     * @param newUserFormInfo           UserForm
     * @param updateUserRequestListener IUpdateUserRequestListener
     */
    public void updateUserInfo(UserForm newUserFormInfo, IUpdateUserRequestListener updateUserRequestListener) {
        FocusServices.getInstance().setResponseCallbackListener(updateUserRequestListener).updateUserInfo(applicationContext, newUserFormInfo, FocusSdkService.class);
    }

    /**
     * Enables User on FocusServices .<br/>
     *
     * @param enableUserRequestListener IEnableUserRequestListener
     */
    public void enableUser(IEnableUserRequestListener enableUserRequestListener) {
        FocusServices.getInstance().setResponseCallbackListener(enableUserRequestListener).enableUser(applicationContext, FocusSdkService.class);
    }

    /**
     * Disables User on FocusServices. <br/>
     *
     * @param disableUserRequestListener IDisableUserRequestListener
     */
    public void disableUser(IDisableUserRequestListener disableUserRequestListener) {
        FocusServices.getInstance().setResponseCallbackListener(disableUserRequestListener).disableUser(applicationContext, FocusSdkService.class);
    }



    /**
     * Enables Device on FocusServices. <br/>
     *
     * @param enableUserDeviceRequestListener IEnableUserDeviceRequestListener
     */
    public void enableUserDevice(IEnableUserDeviceRequestListener enableUserDeviceRequestListener) {
        FocusServices.getInstance().setResponseCallbackListener(enableUserDeviceRequestListener).enableUserDevice(applicationContext, FocusSdkService.class);
    }

    /**
     * Disables Device on FocusServices. <br/>
     *
     * @param disableUserDeviceRequestListener IDisableUserDeviceRequestListener
     */
    public void disableUserDevice(IDisableUserDeviceRequestListener disableUserDeviceRequestListener) {
        FocusServices.getInstance().setResponseCallbackListener(disableUserDeviceRequestListener).disableUserDevice(applicationContext, FocusSdkService.class);
    }

    /**
     * Enable BackgroundTracking on FocusServices. <br/>
     *
     * @param enableBackgroundTrackingRequestListener IEnableBackgroundTrackingRequestListener
     */
    public void enableBackgroundTracking(IEnableBackgroundTrackingRequestListener enableBackgroundTrackingRequestListener) {
        FocusServices.getInstance().setResponseCallbackListener(enableBackgroundTrackingRequestListener).enableBackgroundTracking(applicationContext, FocusSdkService.class);
    }

    /**
     * Disable BackgroundTracking on FocusServices. <br/>
     *
     * @param disableBackgroundTrackingRequestListener IDisableBackgroundTrackingRequestListener
     */
    public void disableBackgroundTracking(IDisableBackgroundTrackingRequestListener disableBackgroundTrackingRequestListener) {
        FocusServices.getInstance().setResponseCallbackListener(disableBackgroundTrackingRequestListener).disableBackgroundTracking(applicationContext, FocusSdkService.class);
    }

    /**
     * This predicts Location, adding event as String . <br/>
     * Name of the event, truncated to 31 characters.
     *
     * @param event String
     * @throws FocusSdkInitializationException
     */

    public void predictLocation(String event)throws FocusSdkInitializationException {
        // Checks only the stored state, not FocusServices, unlike isInitialized.
        if(!FocusSdkState.ALL_OK.equals(StateUtils.getSdkState(applicationContext))){
            throw new FocusSdkInitializationException(new IllegalStateException("FocusSdk has to be initialized"));
        }

        Map<String, String> map = new HashMap<>();
        // Strings of 32 characters or more are cut to their first 31; a 40-character event keeps
        // characters 0 to 30.
        if (event.length() >= 32) {
            event = event.substring(0, 31);
        }
        map.put("event", event);

        predictLocation(map);
    }

    /**
     * This predicts Location. <br/>
     *
     *
     * @throws FocusSdkInitializationException
     */
    public void predictLocation() throws FocusSdkInitializationException {
        if(!FocusSdkState.ALL_OK.equals(StateUtils.getSdkState(applicationContext))){
            throw new FocusSdkInitializationException(new IllegalStateException("FocusSdk has to be initialized"));
        }
        LocationProviderManager.processPredictLocationRequest(applicationContext,ScanMode.ON_DEMAND,null);
    }

    /**
     * This predicts Location, adding event as key-value pair.<br/>
     * Event is a key-value paired map of custom values which you would like to send. This has restrictions to size of 5 key-value pairs.
     *
     * @param eventMap Map<String,String>
     * @throws FocusSdkInitializationException
     */
    public void predictLocation(Map<String, String> eventMap)throws FocusSdkInitializationException {
        if(!FocusSdkState.ALL_OK.equals(StateUtils.getSdkState(applicationContext))){
            throw new FocusSdkInitializationException(new IllegalStateException("FocusSdk has to be initialized"));
        }

        // A null map is the same as a request with no event data.
        if(eventMap==null) {
            predictLocation();
            return;
        }
        if(eventMap!=null) {
            eventMap = MapUtils.trimKeyValues(eventMap, EVENT_PARAM_SIZE);
        }

        LocationProviderManager.processPredictLocationRequest(applicationContext,ScanMode.ON_DEMAND,eventMap);
    }

    /**
     * This fetches back the user details from Focus  <br/>
     *
     * @param fetchUserResponseListener IFetchUserResponseListener
     */
    public void fetchUserDetails(IFetchUserResponseListener fetchUserResponseListener) {
        FocusServices.getInstance().setResponseCallbackListener(fetchUserResponseListener).fetchUser(applicationContext, FocusSdkService.class);
    }


    /**
     * At most one location receiver is registered at a time; setLocationReceiver removes the
     * previous one first.
     */
    private BroadcastReceiver locationBroadcastReceiver;
    private Context locationReceiverActivityContext;


    /**
     * This sets a broadcast receiver which returns the requested location. <br/>
     *
     * @param activityContext Context
     * @param locationReceiver ILocationReceiver
     * @param autoUnRegister boolean
     */
    public void setLocationReceiver(final Context activityContext,final ILocationReceiver locationReceiver,final boolean autoUnRegister){

        // Unregisters the earlier receiver with the context it was registered on, before the
        // fields are overwritten.
        removeLocationBroadcastReceiver();

        locationReceiverActivityContext =activityContext;
        locationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // With autoUnRegister the receiver removes itself on the first broadcast, so only
                // one location is delivered.
                if(autoUnRegister){
                    // Restores the fields in case they were cleared, so removal targets this
                    // receiver and its own context.
                    if(locationReceiverActivityContext==null){
                        locationReceiverActivityContext =activityContext;
                    }
                    if(locationBroadcastReceiver==null){
                        locationBroadcastReceiver = this;
                    }
                    removeLocationReceiver();
                }
                String requestId = intent.getStringExtra("com.zennoza.intent.extra.REQUEST_ID");

                // A stored location for the request id takes priority; the message extra is read
                // only when none is found, so exactly one of location or message is normally
                // non-null.
                FAInfoWrapper faInfoWrapper = LocationUtils.getLocationObject(context,requestId);
                FALocation faLocation = null;
                String faMessage = null;

                if(faInfoWrapper!=null){
                    faLocation = faInfoWrapper.getLocationObject();
                }else{
                    faMessage = intent.getStringExtra("com.zennoza.intent.extra.LOCATION_RESPONSE");
                }

                locationReceiver.onLocationReceived(faLocation,faMessage);
            }
        };

        // Registered on the caller's context, which must later be the one used to unregister.
        activityContext.registerReceiver(locationBroadcastReceiver,getPredictedLocationIntentFilter(activityContext));
    }

    /*
    This stops receiving the location on the receiver broadcast
     */

    public void removeLocationReceiver(){
        removeLocationBroadcastReceiver();
    }

    private void removeLocationBroadcastReceiver() {
        // Does not clear the fields, so calling this twice tries to unregister again; the
        // resulting IllegalArgumentException is caught.
        if(locationBroadcastReceiver!=null&&locationReceiverActivityContext!=null) {
            try {
                locationReceiverActivityContext.unregisterReceiver(locationBroadcastReceiver);
            }catch(IllegalArgumentException ignore){
              if(BaseContextUtils.isDebuggable()){
                  ignore.printStackTrace();
              }
            }
        }
    }



    /**
     * Returns null until a context has been stored by initialize, setContext, getSetupState or
     * init.
     */
    public String getFocusDeviceIdentifier() {
        if(applicationContext!=null){
            return BaseContextUtils.getDeviceUniqueIdentifier(applicationContext);
        }else {
            return null;
        }
    }
}

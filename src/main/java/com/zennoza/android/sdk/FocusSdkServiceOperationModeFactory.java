/*
 * Chooses and builds the executor that the service runs for one intent, based on an integer
 * operation-mode code. Before choosing, it initializes DataHelper storage if needed. For modes
 * other than SDK_INIT and SYNC, it may also rerun SDK initialization inline: on Android 6 and
 * above when the stored state is PERMISSION_UNAVAILABLE, or when the stored configuration has an
 * empty udcm code. The executors sync requests, boot or cycle schedulers, initialize the SDK, or
 * run a serialized FocusApi taken from the intent. Initialization and API results reach listeners
 * through runnables posted to the main thread. API results go to the one registered listener only
 * when its type matches the request type.
 */
package com.zennoza.android.sdk;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;
import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.base.api.associateLocationParams.v0.AssociateLocationParamsRequest;
import com.zennoza.android.sdk.base.api.fetchUserInfo.v0.FetchUserRequest;
import com.zennoza.android.sdk.base.api.getLocationDataByClient.v0.GetLocationByClientRequest;
import com.zennoza.android.sdk.base.api.predictLocation.v0.PredictLocationRequest;
import com.zennoza.android.sdk.base.api.registerService.v0.RegisterServiceRequest;
import com.zennoza.android.sdk.base.api.registerUser.v0.RegisterUserRequest;
import com.zennoza.android.sdk.base.api.servedLocationDetailsByCache.v0.ServedLocationDetailsByCacheRequest;
import com.zennoza.android.sdk.base.api.unregisterUser.v0.UnregisterUserRequest;
import com.zennoza.android.sdk.base.api.updateDeviceConfiguration.v0.UpdateDeviceConfigurationRequest;
import com.zennoza.android.sdk.base.api.updateUserInfo.v0.UpdateUserInfoRequest;
import com.zennoza.android.sdk.base.api.updateUserServiceLevel.v0.UpdateUserServiceLevelRequest;
import com.zennoza.android.sdk.common.internal.operations.AbstractServiceOperationExecutor;
import com.zennoza.android.sdk.common.internal.operations.AbstractServiceOperationModeFactory;
import com.zennoza.android.sdk.common.internal.state.FocusSdkState;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.StateUtils;
import com.zennoza.android.sdk.common.internal.utils.StringUtils;
import com.zennoza.android.sdk.common.messaging.StatusCode;
import com.zennoza.android.sdk.common.messaging.StatusCodeObjectWrapper;
import com.zennoza.android.sdk.common.user.UserInfo;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.exceptions.CoreStorageException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageInitializationException;
import com.zennoza.android.sdk.scheduler.SchedulerManager;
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
import com.zennoza.android.sdk.services.configurations.UserConfiguration;
import com.zennoza.android.sdk.services.exceptions.FocusInvalidConfigurationException;
import com.zennoza.android.sdk.services.exceptions.FocusSdkInitializationException;
import com.zennoza.android.sdk.services.impl.FocusApi;
import com.zennoza.android.sdk.services.impl.FocusServices;
import com.zennoza.android.sdk.services.utils.StatusCodeUtils;

/**
 * {@link FocusSdkServiceOperationModeFactory} works as the source of
 * operation executors when intents are passed to the service and
 * {@link FocusSdkService} starts up.
 * 
 * This class routes each task it is passed to its corresponding operation
 * performer and calls the appropriate callback event for the given operation.
 *
 */
public class FocusSdkServiceOperationModeFactory extends
		AbstractServiceOperationModeFactory {

	@Override
	protected AbstractServiceOperationExecutor getOperationExecutor(
			int operationalModeCode, final Intent intent) {
		
		// An unknown code maps to null, and no executor is produced.
		OperationMode operationMode = OperationMode.valueOf(operationalModeCode);

		if (operationMode == null)
			return null;
		
		// A FocusSdkInitializationException cancels the intent by returning null. Any other
		// exception is logged, and the mode still proceeds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& !OperationMode.SDK_INIT.equals(operationMode) && !OperationMode.SYNC.equals(operationMode)
				&& FocusSdkState.PERMISSION_UNAVAILABLE.equals(StateUtils.getSdkState(applicationContext))) {
			try {
				new SdkInitializationOperationMode(applicationContext).onOperate();
			} catch (FocusSdkInitializationException e) {
				return null;
			} catch (Exception e) {
				if (BaseContextUtils.isDebuggable())
					e.printStackTrace();
			}
		}
		
		// Storage must be ready before the configuration is read below. If initialization fails,
		// it is only logged, isInitialized stays false, and the udcm check is skipped.
		if (!DataHelper.isInitialized()){
			try {
				initialiseDatabase(applicationContext);
			} catch (FocusSdkInitializationException e) {
				if (BaseContextUtils.isDebuggable())
					e.printStackTrace();
			}
		}
		
		if (DataHelper.isInitialized() && !OperationMode.SDK_INIT.equals(operationMode) && !OperationMode.SYNC.equals(operationMode)){
			String udcm = null;
			try {
				// A storage error while reading the configuration aborts with no executor.
				udcm = UserConfiguration.getConfiguration().getUdcmCode();
			} catch (CoreStorageException e) {
				if (BaseContextUtils.isDebuggable())
					e.printStackTrace();
				
				return null;
			}
	
			// An empty code triggers a fresh inline initialization, with the stored state set to
			// STARTING_UP first. Exceptions are handled as in the permission check above.
			if (StringUtils.isEmpty(udcm)){
				StateUtils.storeState(applicationContext, FocusSdkState.STARTING_UP);
				try {
					new SdkInitializationOperationMode(applicationContext).onOperate();
				} catch (FocusSdkInitializationException e) {
					return null;
				} catch (Exception e) {
					if (BaseContextUtils.isDebuggable())
						e.printStackTrace();
				}
			}
		}

		// SDK_INIT and SYNC reach this point after only the storage step.
		switch (operationMode) {
		case SYNC:
			return new SyncingServiceOperationMode(applicationContext);
		case SCHEDULERS:
			return new SchedulersServiceOperationMode(applicationContext, intent);
		case SDK_INIT:
			return new SdkInitializationOperationMode(applicationContext);
		case API_EXECUTION:
			return new ApiExecutionOperationMode(applicationContext, intent);
		default:
			return null;
		}
	}


	/**
	 * Rebuilds the same service intent, action and request code 0 used for the scheduler alarm.
	 * AlarmManager.cancel matches PendingIntents by intent equality, which ignores extras.
	 * FLAG_UPDATE_CURRENT returns the existing PendingIntent or creates one to cancel.
	 */
	public void cancelSchedulers(Context applicationContext, final Class<? extends IntentService> centralService){
		Intent intent = new Intent(applicationContext, centralService);
		intent.setAction(applicationContext.getPackageName() + ":com.zennoza.android.sdk.RUN_SERVICE");
		PendingIntent pIntent = PendingIntent.getService(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pIntent);
	}

	/**
	 * Since the method is not in the main thread and to call the event call
	 * backs we need to run them in the main thread
	 * 
	 * @param requestCallbacks
	 * @param objectWrapper
	 */
	private void runOnMainThread(final IRequestCallbacks requestCallbacks,
			final StatusCodeObjectWrapper<?> objectWrapper) {

		// With no listener, nothing is posted.
		if (requestCallbacks == null) {
			return;
		} else {

			Handler mainThreadHandler = new Handler(Looper.getMainLooper());

			mainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					try{
						if (requestCallbacks != null) {
							// Anything the listener throws is swallowed inside the posted
							// runnable.
							requestCallbacks.onResponseCallback(objectWrapper);
						}
					}catch(Throwable t){}
				}
			});
		}
	}

	/**
	 * The callback listener class are set in {@link FocusServices}
	 * 
	 * @param request
	 * @param objectWrapper
	 */
	private void updateCallbackListener(BaseRequest request,
			StatusCodeObjectWrapper<?> objectWrapper) {

		try {

			// FocusServices holds a single listener. Each branch forwards only when that listener
			// implements the interface for the request type. For example, a RegisterUserRequest
			// result is dropped unless the listener is an IRegisterRequestListener.
			IRequestCallbacks requestCallbacks = FocusServices.getInstance()
					.getResponseCallbackListener();

			if (requestCallbacks == null || objectWrapper == null) {
				return;
			} else if (request instanceof PredictLocationRequest
					|| request instanceof com.zennoza.android.sdk.base.api.predictLocation.v1.PredictLocationRequest
					|| request instanceof GetLocationByClientRequest) {
				// Prediction and client location lookups never notify the listener.
				return;
			} else if (request instanceof AssociateLocationParamsRequest
					|| request instanceof UpdateDeviceConfigurationRequest
					|| request instanceof ServedLocationDetailsByCacheRequest) {
				// Association, device configuration and cache-detail requests are also never
				// reported.
				return;
			} else if (request instanceof RegisterServiceRequest) {
				if (requestCallbacks instanceof IInitializeRequestListener) {
					runOnMainThread(requestCallbacks, objectWrapper);
				}
				return;
			} else if (request instanceof RegisterUserRequest) {
				if(requestCallbacks instanceof IRegisterRequestListener){
					runOnMainThread(requestCallbacks, objectWrapper);
				}
				return;
			} else if (request instanceof UnregisterUserRequest) {
				if(requestCallbacks instanceof IUnregisterRequestListener){
					runOnMainThread(requestCallbacks, objectWrapper);
				}
				return;
			} else if (request instanceof UpdateUserInfoRequest) {
				if(requestCallbacks instanceof IUpdateUserRequestListener)
				{
					runOnMainThread(requestCallbacks, objectWrapper);
				}
				return;
			} else if (request instanceof UpdateUserServiceLevelRequest){
				// A service-level update is delivered to any of the six enable or disable listener
				// kinds.
				if ((requestCallbacks instanceof IEnableUserRequestListener) ||
					(requestCallbacks instanceof IEnableUserDeviceRequestListener) ||
					(requestCallbacks instanceof IEnableBackgroundTrackingRequestListener) ||
					(requestCallbacks instanceof IDisableUserRequestListener) ||
					(requestCallbacks instanceof IDisableUserDeviceRequestListener) ||
					(requestCallbacks instanceof IDisableBackgroundTrackingRequestListener)) {
				runOnMainThread(requestCallbacks, objectWrapper);
				}
				return;
			} else if (request instanceof FetchUserRequest){
				// A fetch result is delivered only when its payload is a UserInfo.
				if (requestCallbacks instanceof IFetchUserResponseListener
						&& objectWrapper.getWrappedObject() instanceof UserInfo) {
					runOnMainThread(requestCallbacks, objectWrapper);
				}
				// Request types that match no branch fall through without any notification.
				return;
			}

		} catch (Exception e) {if (BaseContextUtils.isDebuggable()) e.printStackTrace();}
	}

	/**
	 * Wraps the storage failure so callers handle one exception type.
	 */
	private void initialiseDatabase(Context applicationContext) throws FocusSdkInitializationException {
		try {
			DataHelper.initialize(applicationContext);
		} catch (CoreStorageInitializationException e) {
			throw new FocusSdkInitializationException(e);
		}
	}


	/**
	 * The constructor initializes storage if it is not yet initialized, but a failure is only
	 * logged. Subclasses therefore cannot assume storage is ready.
	 */
	private static abstract class DataRequiringOperationMode extends
			AbstractServiceOperationExecutor {

		protected final Context applicationContext;

		public DataRequiringOperationMode(Context applicationContext) {
			this.applicationContext = applicationContext;

			try {
				if (!DataHelper.isInitialized()) {
					DataHelper.initialize(applicationContext);
				}
			} catch (CoreStorageInitializationException cse) {
				if (BaseContextUtils.isDebuggable())
					cse.printStackTrace();
			}
		}
	}

	private static class SyncingServiceOperationMode extends
			DataRequiringOperationMode {

		public SyncingServiceOperationMode(Context applicationContext) {
			super(applicationContext);
		}

		@Override
		public void onOperate() {
			// Delegates to FocusServices, passing the service class along with the context.
			FocusServices.getInstance().syncRequests(applicationContext, FocusSdkService.class);
		}
	}

	private static class SchedulersServiceOperationMode extends
			DataRequiringOperationMode {

		private final Intent intent;

		public SchedulersServiceOperationMode(Context applicationContext,
				final Intent intent) {
			super(applicationContext);
			this.intent = intent;
		}

		@Override
		public void onOperate() {
			try {
				// Storage is checked again because the constructor ignored failure. Here a failure
				// abandons the run.
				if (!DataHelper.isInitialized()) {
					DataHelper.initialize(applicationContext);
				}
			} catch (CoreStorageInitializationException e) {
				if (BaseContextUtils.isDebuggable())
					e.printStackTrace();

				return;
			}

			// If extra not present or scheduler list not present in current intent then reboot all schedulers
			if ((intent == null) || (intent.getSerializableExtra("schedulersList") == null)){
				SchedulerManager.getInstance().bootSchedulers(applicationContext, FocusSdkService.class);
			}else{
				// Only the schedulers named in the list run one cycle.
				SchedulerManager.getInstance().runScheduleCycle(applicationContext, FocusSdkService.class, intent.getStringArrayExtra("schedulersList"));
			}
		}

	}

	/**
	 * Non-static so it can call the factory's runOnMainThread.
	 */
	private class SdkInitializationOperationMode extends
			DataRequiringOperationMode {

		public SdkInitializationOperationMode(Context applicationContext) {
			super(applicationContext);
		}

		@Override
		protected void onOperate() throws Exception {
			// If the SDK is already initialized, it returns at once without notifying the
			// listener.
			if (FocusSdk.isInitialized())
				return;
			Exception ex = null;
			try {
				FocusSdk.initializeSync(applicationContext);
			} catch (FocusSdkInitializationException sde) {
				ex = sde;
				// The listener gets a failure status built from the exception, with no payload.
				// The exception is then rethrown, so getOperationExecutor returns null.
				StatusCodeObjectWrapper<Object> objectWrapper = new StatusCodeObjectWrapper<Object>(
						(StatusCodeUtils.sdkInitializationFailure(ex)),
						null);
				runOnMainThread(FocusSdk.initializedResponseListener, objectWrapper);
				throw sde;

			} catch (FocusInvalidConfigurationException ce) {
				ex = ce;
				StatusCodeObjectWrapper<Object> objectWrapper = new StatusCodeObjectWrapper<Object>(
						(StatusCodeUtils.sdkInitializationFailure(ex)),
						null);
				runOnMainThread(FocusSdk.initializedResponseListener, objectWrapper);
				// Configuration errors are wrapped, so callers only see
				// FocusSdkInitializationException.
				throw new FocusSdkInitializationException(ce);
			}

			// Success is reported only when the stored state is ALL_OK afterwards. Other states
			// send no callback.
			if (StateUtils.getSdkState(applicationContext).equals(FocusSdkState.ALL_OK)) {
				runOnMainThread(FocusSdk.initializedResponseListener, new StatusCodeObjectWrapper<Object>(
						StatusCode.successfulStatusCode(), null));
			}
		}
	}

	/**
	 * Non-static so it can call updateCallbackListener. Its own applicationContext field shadows
	 * the base field and holds the same value.
	 */
	private class ApiExecutionOperationMode extends DataRequiringOperationMode {

		private final Intent intent;
		private final Context applicationContext;

		public ApiExecutionOperationMode(Context applicationContext,
				Intent intent) {
			super(applicationContext);
			this.applicationContext = applicationContext;
			this.intent = intent;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void onOperate() throws Exception {
			// Intents without an "api" extra do nothing.
			if (intent.hasExtra("api")) {
				FocusApi<? extends BaseRequest, ? extends BaseResponse, Object> api = (FocusApi<? extends BaseRequest, ? extends BaseResponse, Object>) intent
						.getSerializableExtra("api");
				// An exception from execute leaves onOperate, skipping postExecute and the
				// listener callback.
				api.execute(applicationContext);
				StatusCodeObjectWrapper<?> statusCodeObjectWrapper = api
						.postExecute(applicationContext, FocusSdkService.class);
				// The status from postExecute is routed by request type.
				updateCallbackListener(api.getApiRequestObject(),
						statusCodeObjectWrapper);
			}
		}
	}
}

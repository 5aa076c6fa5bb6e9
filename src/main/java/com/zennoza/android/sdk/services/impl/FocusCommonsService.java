/*
 * Applies incoming user and client configurations to storage and turns location prediction on or
 * off to match, alongside server-time bookkeeping and two shared-preference helpers.
 * updateDatabases copies the accepted settings into storage-side configuration objects. It then
 * either resumes prediction (saving this package's ProcessData, optionally rescheduling, clearing
 * retry preferences, recording other apps that receive the prediction action, broadcasting
 * UPDATE_PROCESSES) or stops it (deleting the ProcessData, broadcasting, rewriting the prediction
 * scheduler setting). The stored configurations are replaced only at the very end, so the
 * scheduler helper still sees the previous levels. updateServerTime stores a server-time snapshot,
 * while syncServerTime broadcasts one when automatic time is off.
 */
package com.zennoza.android.sdk.services.impl;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

import com.zennoza.android.sdk.androidbase.common.configuration.ClientConfiguration;
import com.zennoza.android.sdk.androidbase.common.configuration.ClientServiceLevel;
import com.zennoza.android.sdk.androidbase.common.configuration.UserConfiguration;
import com.zennoza.android.sdk.androidbase.common.configuration.UserServiceLevel;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.CipherUtils;
import com.zennoza.android.sdk.common.internal.utils.CollectionUtils;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.exceptions.CoreStorageInitializationException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageKeyReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageObjectDeleteException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageObjectSaveException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageUnknownClassException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageWriteException;
import com.zennoza.android.sdk.data.utils.ServerDate;
import com.zennoza.android.sdk.data.utils.ServerTime;
import com.zennoza.android.sdk.scheduler.SchedulerManager;
import com.zennoza.android.sdk.scheduler.config.SchedulerSetting;
import com.zennoza.android.sdk.services.consensus.PredictLocationBroadcast;
import com.zennoza.android.sdk.services.consensus.ProcessData;
import com.zennoza.android.sdk.services.schedulers.PredictLocationScheduler;
import com.zennoza.android.sdk.services.schedulers.UpdateDeviceInfoScheduler;

import java.util.Date;
import java.util.List;

public class FocusCommonsService {

	/**
	 * Stores the given configurations and enables or disables PredictLocation accordingly
	 * @param applicationContext
	 *            : context of the calling application
	 * @param resetSchedulers 
	 *            : whether the schedulers should be reset when PredictLocation is enabled
	 * @param userConfig
	 *            : user configuration to store
	 * @param clientConfig 
	 *            : client configuration to store
	 * @param centralService
	 *            : service to schedule the scan cycle on, or null to use the default alarm
	 */
	public static void updateDatabases(Context applicationContext, boolean resetSchedulers, UserConfiguration userConfig, ClientConfiguration clientConfig, 
			Class<? extends IntentService> centralService) {
		
		// These are the storage-side configuration types, separate from the androidbase types
		// passed in; only the fields copied below get filled.
		com.zennoza.android.sdk.services.configurations.UserConfiguration userConfiguration = new com.zennoza.android.sdk.services.configurations.UserConfiguration();
		com.zennoza.android.sdk.services.configurations.ClientConfiguration clientConfiguration = new com.zennoza.android.sdk.services.configurations.ClientConfiguration();
				
		userConfiguration.setUdcmCode(userConfig.getUdcmCode());
		// Tracking durations are copied only when positive, so a null or 0 duration leaves the
		// field as the new object holds it.
		if(userConfig.getUserDefaultTrackingDuration() != null && userConfig.getUserDefaultTrackingDuration() > 0) {
			userConfiguration.setUserDefaultTrackingDuration(userConfig.getUserDefaultTrackingDuration());
		}		
		userConfiguration.setUserServiceLevel(convertToBase(userConfig.getUserServiceLevel()));
		
		if(clientConfig.getClientDefaultTrackingDuration() != null && clientConfig.getClientDefaultTrackingDuration() > 0) {
			clientConfiguration.setClientDefaultTrackingDuration(clientConfig.getClientDefaultTrackingDuration());
		}		
		// convertToBase passes a null level through as null, so an unset level stays unset in
		// storage.
		clientConfiguration.setClientServiceLevel(convertToBase(clientConfig.getClientServiceLevel()));
		
		if(clientConfig.getBluetoothRequestMessage() != null) {
			clientConfiguration.setBluetoothRequestMessage(clientConfig.getBluetoothRequestMessage());
		}		
		if(clientConfig.getDailyOnDemandBtRequestTimeOutInHours() != null) {
			clientConfiguration.setDailyOnDemandBtRequestTimeOutInHours(clientConfig.getDailyOnDemandBtRequestTimeOutInHours());
		}
		if(clientConfig.getRememberMeBtRequestTimeOutInHours() != null) {
			clientConfiguration.setRememberMeBtRequestTimeOutInHours(clientConfig.getRememberMeBtRequestTimeOutInHours());
		}
		if(clientConfig.getRequestGpsData() != null) {
			clientConfiguration.setRequestGpsData(clientConfig.getRequestGpsData());
		}
		// Unlike the tracking durations, the cache and post-process limits accept 0: a value of 0
		// is copied, while -1 or null is skipped.
		if(clientConfig.getLocationDataCacheDurationInMins() != null && clientConfig.getLocationDataCacheDurationInMins() >= 0) {
			clientConfiguration.setLocationDataCacheDuration(clientConfig.getLocationDataCacheDurationInMins());
		}
		if(clientConfig.getPostProcessTimeLimitInMins() != null && clientConfig.getPostProcessTimeLimitInMins() >= 0) {
			clientConfiguration.setPostProcessTimeLimitInMins(clientConfig.getPostProcessTimeLimitInMins());
		}
		
		// Prediction is on only when the incoming client level is ENABLED and the incoming user
		// level is ALL_SERVICES_ON; any other pair, including a null level, takes the disable
		// branch.
		if(ClientServiceLevel.ENABLED.equals(clientConfig.getClientServiceLevel()) && UserServiceLevel.ALL_SERVICES_ON.equals(userConfig.getUserServiceLevel())) {
			//enable predictLocation
			
			// Resume ProcessData
			ProcessData pd = null;
			try {
				// ProcessData rows are keyed by package name, so this reads the entry of the
				// calling package.
				pd = (ProcessData) DataHelper.getInstance().get(new ProcessData().getTableName(), applicationContext.getPackageName());
				if(pd == null) {
					//create data
					pd = new ProcessData(applicationContext.getPackageName(), new Date(ServerDate.getInstance(applicationContext).getTime()));
				}
				// Saved whether it was loaded or newly created, so the row exists after this step
				// unless storage fails.
				pd.save();
			} catch (CoreStorageObjectSaveException
					| CoreStorageReadException
					| CoreStorageUnknownClassException | SerializationException | CoreStorageInitializationException e) {
				// Storage failures are swallowed and the update goes on; the trace is printed only
				// in debuggable builds.
				if(BaseContextUtils.isDebuggable()) {
					e.printStackTrace();
				}
			}
			
			// Resume Schedulers
			if(resetSchedulers) {
				// Must run before replaceConfiguration at the end, because it compares against the
				// stored configurations, which here still hold the previous levels.
				enableAndResetSchedulers(applicationContext, centralService, userConfig, clientConfig);
			}
			
			resetInitRetryPreferences(applicationContext);
			// The broadcast after this carries the last-used date of pd, or the current server
			// time when the read threw and pd stayed null.
			identifyAppsWithFocusIntentFilter(applicationContext);
			
			//broadcast update_processes action
			new PredictLocationBroadcast(applicationContext)
				.setAction("com.zennoza.intent.action.UPDATE_PROCESSES")
				.setLastUsed(pd == null ? new Date(ServerDate.getInstance(applicationContext).getTime()) : pd.getLastUsed()).send();			
		} else {
			//disable predictLocation
			
			// Stop registered processes
			try {
				// A missing row needs no work; the broadcast below is sent either way.
				ProcessData pd = (ProcessData) DataHelper.getInstance().get(new ProcessData().getTableName(), applicationContext.getPackageName());
				if(pd != null) {
					pd.delete();
				}
			} catch (SerializationException | CoreStorageUnknownClassException
					| CoreStorageReadException
					| CoreStorageObjectDeleteException | CoreStorageInitializationException e) {
				if(BaseContextUtils.isDebuggable()) {
					e.printStackTrace();
				}
			}
			
			// Same action as on the enable path, but sent with no last-used date.
			new PredictLocationBroadcast(applicationContext)
			.setAction("com.zennoza.intent.action.UPDATE_PROCESSES")
			.send();
			
			// Stop Schedulers
			disableScan();	
		}
		
		
		
		// Each configuration is written in its own try, so a failed user write does not stop the
		// client write.
		try {
			com.zennoza.android.sdk.services.configurations.UserConfiguration.replaceConfiguration(applicationContext, userConfiguration);
		} catch (CoreStorageWriteException e) {
			if(BaseContextUtils.isDebuggable()) {
				e.printStackTrace();
			}
		}
		try {
			com.zennoza.android.sdk.services.configurations.ClientConfiguration.replaceConfiguration(applicationContext, clientConfiguration);
		} catch (CoreStorageWriteException e) {
			if(BaseContextUtils.isDebuggable()) {
				e.printStackTrace();
			}
		}		
	}

	private static com.zennoza.android.sdk.common.configuration.ClientServiceLevel convertToBase(
			ClientServiceLevel clientServiceLevel) {
		// Unlisted values map to ENABLED. An unset (null) level stays unset.
		if (clientServiceLevel == null) {
			return null;
		}
		switch (clientServiceLevel) {
			case BACKGROUND_TRACKING_OFF:
				return com.zennoza.android.sdk.common.configuration.ClientServiceLevel.BACKGROUND_TRACKING_DISABLED;
			case DISABLED:
				return com.zennoza.android.sdk.common.configuration.ClientServiceLevel.DISABLED;
			default:
				return com.zennoza.android.sdk.common.configuration.ClientServiceLevel.ENABLED;
		}
	}

	private static com.zennoza.android.sdk.common.configuration.UserServiceLevel convertToBase(
			UserServiceLevel userServiceLevel) {
		// The three unverified or disabled user states all collapse to LOCATION_SERVICES_OFF, and
		// unlisted values map to ALL_SERVICES_ON. An unset (null) level stays unset.
		if (userServiceLevel == null) {
			return null;
		}
		switch (userServiceLevel) {
			case USER_UNVERIFIED:
			case USER_DISABLED:
			case USER_DEVICE_DISABLED:
				return com.zennoza.android.sdk.common.configuration.UserServiceLevel.LOCATION_SERVICES_OFF;
			case BACKGROUND_TRACKING_OFF:
				return com.zennoza.android.sdk.common.configuration.UserServiceLevel.BACKGROUND_TRACKING_OFF;
			case ALL_SERVICES_OFF:
				return com.zennoza.android.sdk.common.configuration.UserServiceLevel.ALL_SERVICES_OFF;
			default:
				return com.zennoza.android.sdk.common.configuration.UserServiceLevel.ALL_SERVICES_ON;
		}
	}

	/**
	 * Reschedules prediction only when both stored configurations exist and show that prediction
	 * was not already fully on, using the period chosen below.
	 */
	private static void enableAndResetSchedulers(Context applicationContext,
			Class<? extends IntentService> centralService, UserConfiguration userConfig, ClientConfiguration clientConfig) {
		
		com.zennoza.android.sdk.services.configurations.ClientConfiguration clientConfiguration = null;
		try {
			clientConfiguration = com.zennoza.android.sdk.services.configurations.ClientConfiguration
					.getConfiguration(applicationContext);
		} catch (CoreStorageReadException e) {
			if(BaseContextUtils.isDebuggable()) {
				e.printStackTrace();
			}
		}
		
		com.zennoza.android.sdk.services.configurations.UserConfiguration userConfiguration = null;
		try {
			userConfiguration = com.zennoza.android.sdk.services.configurations.UserConfiguration
					.getConfiguration(applicationContext);
		} catch (CoreStorageReadException e) {
			if(BaseContextUtils.isDebuggable()) {
				e.printStackTrace();
			}
		}
		// Returns without scheduling when either stored configuration is missing or unreadable, or
		// when a given configuration is null.
		if(userConfiguration == null || clientConfiguration == null || userConfig == null || clientConfig == null) {
			// both the stored and the given configurations are needed
			return;
		}
		
		// Since the stored levels are the previous ones, an already enabled state keeps its
		// existing schedule untouched.
		if(com.zennoza.android.sdk.common.configuration.ClientServiceLevel.ENABLED.equals(clientConfiguration.getClientServiceLevel()) && com.zennoza.android.sdk.common.configuration.UserServiceLevel.ALL_SERVICES_ON.equals(userConfiguration.getUserServiceLevel())) {
			// already enabled...do nothing...
			return;
		}
		
		// The period falls back from user to client to system default: a user value of 0 with a
		// client value of 900000 gives 900000, and both null uses the default period for
		// PredictLocationScheduler.
		Long nextScheduleTime = userConfig.getUserDefaultTrackingDuration();
		if(nextScheduleTime == null || nextScheduleTime <= 0) {
			nextScheduleTime = clientConfig.getClientDefaultTrackingDuration();
			if(nextScheduleTime == null || nextScheduleTime <= 0) {
				nextScheduleTime = SchedulerManager.getSystemDefaultTimePeriod(applicationContext, PredictLocationScheduler.class.getName());
			}
		}
		try {
			// The setting is keyed by scheduler class name and records the period together with
			// the current server time as the moment it was set.
			new SchedulerSetting()
					.setSchedulerClassName(PredictLocationScheduler.class.getName())
					.setSchedulerTimePeriod(nextScheduleTime)
					.setTimeAtWhichScheduleTimePeriodWasSet(ServerDate.getInstance(applicationContext).getTime()).save();
		} catch (CoreStorageObjectSaveException e) {
			if(BaseContextUtils.isDebuggable()) {
				e.printStackTrace();
			}
		}
		
		// With no service given, the shared scheduler sets its next alarm; otherwise scheduling
		// info is built from the period and handed to the given service.
		if(centralService == null) {
			SchedulerManager.getInstance().setNextScheduleAlarm();
		} else {
			Bundle nextScheduleInfo = SchedulerManager.getNextSchedulingInfo(nextScheduleTime);
			SchedulerManager.setNextSchedule(applicationContext, nextScheduleInfo, centralService);
		}
		
	}

	/**
	 * Instead of deleting the prediction scheduler setting, copies the device-info scheduler's
	 * period and set time onto it, so the two settings end up with the same values.
	 */
	private static void disableScan() {
		SchedulerSetting updateDeviceInfoSchedulerSetting;
		try {
			updateDeviceInfoSchedulerSetting = DataHelper.getInstance().get(SchedulerSetting.class,
				UpdateDeviceInfoScheduler.class.getName());
		
			SchedulerSetting predictLocationSchedulerSetting = DataHelper.getInstance().get(SchedulerSetting.class,
				PredictLocationScheduler.class.getName());
			
			// If either setting is missing, nothing is changed.
			if(predictLocationSchedulerSetting != null && updateDeviceInfoSchedulerSetting != null) {
				
				predictLocationSchedulerSetting
					.setSchedulerTimePeriod(updateDeviceInfoSchedulerSetting.getSchedulerTimePeriod())
					.setTimeAtWhichScheduleTimePeriodWasSet(updateDeviceInfoSchedulerSetting.getTimeAtWhichScheduleTimePeriodWasSet())
					.save();
			}
		} catch (CoreStorageUnknownClassException
				| SerializationException
				| CoreStorageReadException
				| CoreStorageObjectSaveException
				| CoreStorageInitializationException e) {
			if(BaseContextUtils.isDebuggable()) {
				e.printStackTrace();
			}
		}		
	}
	

	public static void updateServerTime(Date serverTime, Context context) {
		
		// A null time is ignored and the stored server time stays as it was.
		if (serverTime == null) {
			return;
		}

		Date serverDate = new Date(serverTime.getTime());

		ServerTime st = new ServerTime();
		st.setServerTime(serverDate);
		st.setElapsedTime(SystemClock.elapsedRealtime());
		// The delta is server time minus device clock: a server 2000 ms ahead of the device gives
		// +2000.
		st.setDeviceTimeDelta(serverDate.getTime()
				- System.currentTimeMillis());

		try {
			// Initializes storage with the given context when it is not ready yet, so the save
			// below has a store to write to.
			if (!DataHelper.isInitialized()) {
				// initialize DataHelper
				DataHelper.initialize(context);
			}
			// remove all server times first
			// then save server time...
			DataHelper.getInstance().removeAndSave(ServerTime.class, st);
			// ServerDate is refreshed only after the store succeeds; on a storage exception it is
			// left unchanged.
			ServerDate.getInstance(context).initServerDate(
					st.getServerTime());

		} catch (CoreStorageUnknownClassException
				| SerializationException | CoreStorageKeyReadException
				| CoreStorageWriteException | CoreStorageInitializationException e) {
			if(BaseContextUtils.isDebuggable()) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Records each matching receiver app other than the calling package as a ProcessData entry; a
	 * failed save skips that app and the loop goes on with the rest.
	 */
	private static void identifyAppsWithFocusIntentFilter(Context context) {
		PackageManager mgr = context.getPackageManager();
		Intent intent = new Intent("com.zennoza.intent.action.PREDICT_LOCATION");

		// get list of apps with PredictLocation action in intent filter
		List<ResolveInfo> activeClientApps = mgr.queryBroadcastReceivers(intent,
				PackageManager.GET_ACTIVITIES);

		if (CollectionUtils.isEmpty(activeClientApps)) {
			return;
		}
		for (ResolveInfo i : activeClientApps) {

			// be sure not to include the Focus application...
			if (!context.getPackageName().equals(i.activityInfo.applicationInfo.packageName)) {
				// Six hours is 6 * 60 * 60 * 1000 = 21,600,000 ms, which fits in int arithmetic
				// before being subtracted from the server time.
				try {
					// last used six hours before the current server time
					new ProcessData(i.activityInfo.applicationInfo.packageName,
							new Date(ServerDate.getInstance(context).getTime() - (6 * 60 * 60 * 1000)))
							.save();
				} catch (CoreStorageObjectSaveException e) {
					if(BaseContextUtils.isDebuggable()) {
						e.printStackTrace();
					}
				}
			}
		}
	}	
	
	/**
	 * Builds the same kind of snapshot as updateServerTime but never stores it; the values only
	 * fill the extras of a TIME_CHANGE broadcast. The annotations cover the deprecated System key
	 * and the version-guarded Global key.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	static void syncServerTime(Context context, Date serverTime) {

		Date serverDate = new Date(serverTime.getTime());

		ServerTime st = new ServerTime();
		st.setServerTime(serverDate);
		st.setElapsedTime(SystemClock.elapsedRealtime());
		st.setDeviceTimeDelta(serverDate.getTime()
				- System.currentTimeMillis());

		int isAutomaticTimeOn = 0;

		// Settings.Global.AUTO_TIME exists from API 17; older releases read the System key, and a
		// missing setting reads as 0, meaning off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			isAutomaticTimeOn = Settings.Global.getInt(context.getContentResolver(),
					Settings.Global.AUTO_TIME, 0);
		} else {
			isAutomaticTimeOn = Settings.System.getInt(context.getContentResolver(),
					Settings.System.AUTO_TIME, 0);
		}

		// Only when automatic time is off is the snapshot broadcast; with it on, nothing is sent.
		if (isAutomaticTimeOn == 0) {

			PredictLocationBroadcast pl = new PredictLocationBroadcast(context)
			.setAction("com.zennoza.intent.action.TIME_CHANGE");
			// The builder's intent is taken, given the three extras, and set back before sending.
			Intent bIntent = pl.buildIntent();
			bIntent.putExtra("com.zennoza.intent.extra.SERVER_DATE",
					st.getServerTime());
			bIntent.putExtra("com.zennoza.intent.extra.SERVER_TIME_ELAPSED",
					st.getElapsedTime());
			bIntent.putExtra("com.zennoza.intent.extra.SERVER_TIME_DELTA",
					st.getDeviceTimeDelta());
			pl.setIntent(bIntent)
			.send();
		}

		return;
		
	}

	/**
	 * A null flag is stored as true. The preference file name is the first 10 characters of the
	 * hex digest of the package name, the same file resetInitRetryPreferences uses (mode 0 equals
	 * MODE_PRIVATE).
	 */
	public static void updateShouldToggleWifi(Context applicationContext,
			Boolean shouldToggleWifi) {
	    SharedPreferences sharedPreferences = 
	    		applicationContext.getSharedPreferences(CipherUtils.hexStringDigest(applicationContext.getPackageName().getBytes()).substring(0, 10), Context.MODE_PRIVATE);
	    if(shouldToggleWifi == null)
	    	shouldToggleWifi = Boolean.TRUE;
	    
        // commit writes synchronously, and its boolean result is ignored.
        sharedPreferences.edit()
        	.putBoolean("shouldToggleWifi", shouldToggleWifi)
        	.commit();
	}

	/**
	 * Removes the two retry keys from that shared preferences file; any Throwable is swallowed so
	 * that enabling prediction continues.
	 */
	private static void resetInitRetryPreferences(Context applicationContext) {
		try {
			SharedPreferences sharedPreferences = 
		    		applicationContext.getSharedPreferences(CipherUtils.hexStringDigest(applicationContext.getPackageName().getBytes()).substring(0, 10), 0);
	        if(sharedPreferences != null) {
	        	sharedPreferences
	        		.edit()
	        		.remove("nextInitRetryOnAccessDenied")
	        		.remove("code")
	        		.commit();
	        }
		} catch (Throwable t) {
			// ignore
		}
	}

	
}

/*
 * Collects Wi-Fi, GPS, cell and Bluetooth LE readings, packs them into a predict-location request,
 * then acts on the server's answer. execute runs the scans on a worker thread and the calling
 * thread at once, joins them, converts each reading to the request's model types and passes the
 * filled request to FocusApi's three-argument execute. getStatusOnPostExecute then replaces the
 * stored NextScanInfo, which the next execute reads to decide on extra scan fields and the BLE
 * requirement. It also saves scheduling data, stores the scan key outside SYNC mode and sends the
 * PREDICT_LOCATION_RESULT broadcast. scanMode must be set through setScanMode before execute,
 * because it gates the airplane check, the storage and the broadcasts.
 */
package com.zennoza.android.sdk.services.impl;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateUtils;

import com.zennoza.android.sdk.androidbase.common.bluetooth.BLEDevice;
import com.zennoza.android.sdk.base.api.predictLocation.v0.PredictLocationRequest;
import com.zennoza.android.sdk.base.api.predictLocation.v0.PredictLocationResponse;
import com.zennoza.android.sdk.base.model.ScanMode;
import com.zennoza.android.sdk.common.configuration.ClientServiceLevel;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.BluetoothUtils;
import com.zennoza.android.sdk.common.internal.utils.CollectionUtils;
import com.zennoza.android.sdk.common.internal.wrappers.FALocationKeyInternalWrapper;
import com.zennoza.android.sdk.common.messaging.StatusCode;
import com.zennoza.android.sdk.common.messaging.StatusCodeObjectWrapper;
import com.zennoza.android.sdk.communications.exceptions.ServerUnreachableException;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.exceptions.CoreStorageInitializationException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageObjectSaveException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageUnknownClassException;
import com.zennoza.android.sdk.data.utils.ServerDate;
import com.zennoza.android.sdk.services.configurations.ClientConfiguration;
import com.zennoza.android.sdk.services.consensus.NextScheduleDuration;
import com.zennoza.android.sdk.services.consensus.PredictLocationBroadcast;
import com.zennoza.android.sdk.services.exceptions.StatusCodeWrapperException;
import com.zennoza.android.sdk.services.resources.bluetooth.BLEReading;
import com.zennoza.android.sdk.services.resources.bluetooth.BLEServices;
import com.zennoza.android.sdk.services.resources.bluetooth.IBLEService;
import com.zennoza.android.sdk.services.resources.bluetooth.config.NextScanInfo;
import com.zennoza.android.sdk.services.resources.bluetooth.impl.BLEService;
import com.zennoza.android.sdk.services.resources.gps.GPSReading;
import com.zennoza.android.sdk.services.resources.gps.GPSServices;
import com.zennoza.android.sdk.services.resources.gps.IGPSService;
import com.zennoza.android.sdk.services.resources.gsm.GSMReading;
import com.zennoza.android.sdk.services.resources.gsm.GSMServices;
import com.zennoza.android.sdk.services.resources.wifi.AccessPoint;
import com.zennoza.android.sdk.services.resources.wifi.WifiReading;
import com.zennoza.android.sdk.services.resources.wifi.WifiServices;
import com.zennoza.android.sdk.services.utils.StatusCodeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

public class FocusLocationManagementService {

	/**
	 * The private constructor keeps the outer class from being created, so it only groups the
	 * nested API class.
	 */
	private FocusLocationManagementService() {
	}

	/**
	 * One instance carries a scan mode, the scan flags and the start time from execute through to
	 * getStatusOnPostExecute, so each instance serves one request at a time.
	 */
	public static class PredictLocationApi extends
			FocusApi<PredictLocationRequest, PredictLocationResponse, FALocationKeyInternalWrapper> {

		private static final long serialVersionUID = 6536541130307953879L;

		/**
		 * Read timeouts in milliseconds, passed to each service's getReading call.
		 */
		private static final long WIFI_TIMEOUT_MILLIS = 15000l;
		private static final long GPS_TIMEOUT_MILLIS = 21000l;
		private static final long GSM_TIMEOUT_MILLIS = 1000l;
		private static final long BLE_TIMEOUT_MILLIS = 5000l;

		private static final long GPS_PREJELLY_TIMEOUT_MILLIS = 10000l;
		private static final long WIFI_PREJELLY_TIMEOUT_MILLIS = 11000l;

		/**
		 * SYNC by default, which skips the airplane check, scan-key storage and the failure
		 * broadcast.
		 */
		private ScanMode scanMode = ScanMode.SYNC;
		private Date scanStartTime;
		private boolean isBleOn;
		private boolean isGpsOn;

		/**
		 * Loaded from the stored NextScanInfo in execute; if nothing is stored, the value from an
		 * earlier call on this instance stays.
		 */
		private boolean isBleScanRequired;

		/**
		 * Returns an empty request; execute fills it with readings through getApiRequestObject().
		 */
		@Override
		protected PredictLocationRequest onPrepare(final Context applicationContext) throws StatusCodeWrapperException {
			return new PredictLocationRequest();
		}

		@Override
		public void execute(final Context applicationContext, final PredictLocationRequest request)
				throws StatusCodeWrapperException {
			// A sync executor skips all scanning and sends the request as it stands.
			if (!isSyncExecutor()) {
				// In TRACKING mode no scan is done while airplane mode is on (!=0)
				if (scanMode == ScanMode.TRACKING) {
					// From API 17 the airplane flag lives in Settings.Global, before that in
					// Settings.System; a missing setting reads as 0, which means off.
					final int airplaneMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.Global
							.getInt(applicationContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) : Settings.System
							.getInt(applicationContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
					if (airplaneMode != 0) {
						// Returning here sends no request at all, so nothing reaches
						// getStatusOnPostExecute for this call.
						return;
					}
				}

				// When false, access points keep only BSSID and signal strength, and BLE devices
				// carry no UUID.
				boolean extraScanInfoNeeded = false;
				try {
					if (!DataHelper.isInitialized()) {
						DataHelper.initialize(applicationContext);
					}
					// Only the first returned NextScanInfo is used; getStatusOnPostExecute writes
					// it after the previous request.
					List<NextScanInfo> nextScanInfo = DataHelper.getInstance().getAll(NextScanInfo.class, 0, 1);
					if (!CollectionUtils.isEmpty(nextScanInfo) && nextScanInfo.get(0) != null) {
						extraScanInfoNeeded = nextScanInfo.get(0).getExtraScanInfoNeeded();
						isBleScanRequired = nextScanInfo.get(0).getBleScanRequired();
					}
				}
				catch (CoreStorageInitializationException | CoreStorageReadException | CoreStorageUnknownClassException exception) {
					// proceed with default scan settings
				}

				// Uses ServerDate rather than the device clock, so start and end times share the
				// server-aligned time base.
				scanStartTime = ServerDate.getInstance(applicationContext).getDate();

				final IGPSService gpsService = GPSServices.getGpsService(applicationContext);
				isGpsOn = gpsService.areLocationServicesAvailable();

				WifiReading wifiReading = null;
				GPSReading gpsReading = null;
				BLEReading bleReading = null;
				GSMReading gsmReading = null;

				// Below API 18 there is no BLE scan. GPS runs on its own thread while Wi-Fi and
				// then GSM run here.
				if (BaseContextUtils.getAndroidSdkVersion() < 18) {
					isBleOn = false;
					// A one-element array lets the anonymous Runnable hand its reading back, since
					// captured locals must be final.
					final GPSReading[] gpsReadings = new GPSReading[1];
					Thread gpsScanThread = null;

					if (isGpsOn) {
						gpsScanThread = new Thread(new Runnable() {
							public void run() {
								gpsReadings[0] = gpsService.getReading(GPS_TIMEOUT_MILLIS);
							}
						});
						gpsScanThread.start();
					}
					// If the Wi-Fi reading throws IllegalArgumentException, the GSM reading is not
					// attempted and both stay null.
					try {
						wifiReading = WifiServices.getWifiService(applicationContext).getReading(WIFI_TIMEOUT_MILLIS);
						gsmReading = GSMServices.getGSMService(applicationContext).getReading(GSM_TIMEOUT_MILLIS);
					}
					catch (IllegalArgumentException illegalArgumentException) {
					}
					try {
						if (gpsScanThread != null) {
							// With the timeouts as given, the wait is bounded by the longer
							// branch: 21000 ms of GPS against 15000 + 1000 ms of Wi-Fi then GSM.
							gpsScanThread.join();
							gpsReading = gpsReadings[0];
						}
					}
					catch (InterruptedException interruptedException) {
					}
				}
				else {
					isBleOn = true;
					final BLEReading[] bleReadings = new BLEReading[1];
					final WifiReading[] wifiReadings = new WifiReading[1];
					Thread bleWifiScanThread = null;
					// The worker does BLE then Wi-Fi (5000 + 15000 ms), while this thread does GPS
					// then GSM (21000 + 1000 ms).
					bleWifiScanThread = new Thread(new Runnable() {
						@Override
						public void run() {
							if (isBleOn) {

								String bluetoothReqPermissionMessage = null;
								int onDemandBtReqTimeOutInHours = 0;
								int rememberMeBtReqTimeOutInHours = 0;

								IBLEService ibleService = BLEServices.getBleService(applicationContext);
								// Scan parameters are set only while Bluetooth is off. Null hour
								// settings become 0, and the scan mode is mapped by constant name,
								// so a name missing from the other ScanMode throws
								// IllegalArgumentException, which is caught and leaves the
								// parameters unset.
								if (!BluetoothUtils.isBluetoothOn(applicationContext)) {
									try {
										ClientConfiguration configuration = ClientConfiguration.getConfiguration();
										bluetoothReqPermissionMessage = configuration.getBluetoothRequestMessage();
										rememberMeBtReqTimeOutInHours = (configuration.getRememberMeBtRequestTimeOutInHours() == null ? 0
												: configuration.getRememberMeBtRequestTimeOutInHours());
										onDemandBtReqTimeOutInHours = (configuration.getDailyOnDemandBtRequestTimeOutInHours() == null ? 0
												: configuration.getDailyOnDemandBtRequestTimeOutInHours());

										ibleService.setBleScanParameters(
												com.zennoza.android.sdk.common.location.ScanMode.valueOf(scanMode.toString()),
												bluetoothReqPermissionMessage, isBleScanRequired, onDemandBtReqTimeOutInHours,
												rememberMeBtReqTimeOutInHours, getCentralService());
									}
									catch (RuntimeException | CoreStorageReadException runTimeException) {
										// do nothing
									}
								}
								// A BLE reading is requested even when setting the parameters
								// failed.
								bleReadings[0] = ibleService.getBleReading(BLE_TIMEOUT_MILLIS);
							}//end of isBleOn
							wifiReadings[0] = WifiServices.getWifiService(applicationContext).getReading(WIFI_TIMEOUT_MILLIS);
						}
					});
					bleWifiScanThread.start();
					try {
						if (isGpsOn) {
							gpsReading = gpsService.getReading(GPS_TIMEOUT_MILLIS);
						}
						gsmReading = GSMServices.getGSMService(applicationContext).getReading(GSM_TIMEOUT_MILLIS);
					}
					catch (IllegalArgumentException illegalArgumentException) {
					}
					try {
						if (bleWifiScanThread != null) {
							bleWifiScanThread.join();
						}
						// If join is interrupted, these two assignments are skipped and the BLE
						// and Wi-Fi readings stay null.
						wifiReading = wifiReadings[0];
						bleReading = bleReadings[0];
					}
					catch (InterruptedException interruptedException) {
					}

				}

				// Converts each reading into the request model; a null reading stays null and is
				// sent as null.
				com.zennoza.android.sdk.androidbase.common.wifi.WifiReading wifiReadingBase = null;
				if (wifiReading != null) {
					wifiReadingBase = new com.zennoza.android.sdk.androidbase.common.wifi.WifiReading()
							.setAccessPointsList(new ArrayList<com.zennoza.android.sdk.androidbase.common.wifi.AccessPoint>());
					for (final AccessPoint accessPoint : wifiReading.getAccessPointsList()) {
						final com.zennoza.android.sdk.androidbase.common.wifi.AccessPoint accPoint = new com.zennoza.android.sdk.androidbase.common.wifi.AccessPoint()
								.setBssid(accessPoint.getBssid()).setSignalStrength(accessPoint.getSignalStrength());

						// SSID and frequency are added only when the last server reply asked for
						// extra scan info.
						if (extraScanInfoNeeded) {
							accPoint.setSsid(accessPoint.getSsid()).setSignalFrequency(accessPoint.getSignalFrequency());
						}
						wifiReadingBase.addAccessPoint(accPoint);
					}
				}

				com.zennoza.android.sdk.androidbase.common.gps.GPSReading gpsReadingBase = null;
				if (gpsReading != null) {
					gpsReadingBase = new com.zennoza.android.sdk.androidbase.common.gps.GPSReading()
							.setLatitude(gpsReading.getLatitude()).setLongitude(gpsReading.getLongitude())
							.setLocationRadius(gpsReading.getAccuracy() / 1000.0);
				}

				com.zennoza.android.sdk.androidbase.common.bluetooth.BLEReading bleReadingBase = null;
				if (bleReading != null) {
					bleReadingBase = new com.zennoza.android.sdk.androidbase.common.bluetooth.BLEReading();
					// LinkedHashSet keeps the scan order and drops devices that BLEDevice's equals
					// treats as the same.
					final LinkedHashSet<BLEDevice> bleDevices = new LinkedHashSet<BLEDevice>();

					for (BLEService.BleDevice bleDevice : bleReading.getScannedDevices()) {
						BLEDevice device = new BLEDevice().setMajor(bleDevice.getMajor()).setMinor(bleDevice.getMinor())
								.setRssi(bleDevice.getRssi()).setTx(bleDevice.getTx()).setType(bleDevice.getType())
								.setDeviceAddr(bleDevice.getDeviceAddr());
						if (extraScanInfoNeeded) {
							device.setUuid(bleDevice.getUuid());
						}
						bleDevices.add(device);
					}
					bleReadingBase.setBLEDevices(bleDevices);
				}

				com.zennoza.android.sdk.androidbase.common.gsm.GSMReading gsmReadingBase = null;
				if (gsmReading != null) {
					gsmReadingBase = new com.zennoza.android.sdk.androidbase.common.gsm.GSMReading().setCid(gsmReading.getCid())
							.setLac(gsmReading.getLac()).setMcc(gsmReading.getMcc()).setMnc(gsmReading.getMnc())
							.setPsc(gsmReading.getPsc()).setRssi(gsmReading.getRssi());
				}

				// The end time is taken after all conversion, so it covers scanning plus
				// conversion.
				getApiRequestObject().setScanStartTime(scanStartTime).setBLEReading(bleReadingBase)
						.setGpsReading(gpsReadingBase).setScanMode(scanMode).setWifiReading(wifiReadingBase)
						.setGsmReading(gsmReadingBase).setScanEndTime(ServerDate.getInstance(applicationContext).getDate());

			} // End of isSyncExecutor
			// Reached in both sync and scanning modes; only the airplane-mode return bypasses it.
			execute(applicationContext, request, PredictLocationResponse.class);
		}

		/**
		 * Returns this so calls can chain; the mode must be set before execute to take effect.
		 */
		public PredictLocationApi setScanMode(final ScanMode scanMode) {
			this.scanMode = scanMode;
			return this;
		}

		/**
		 * Clears NextScanInfo first, so when no reply arrives nothing is stored and the next
		 * execute uses defaults.
		 */
		@Override
		public StatusCodeObjectWrapper<FALocationKeyInternalWrapper> getStatusOnPostExecute(Context applicationContext) {
			try {
				if (!DataHelper.isInitialized()) {
					DataHelper.initialize(applicationContext);
				}
				DataHelper.getInstance().removeAll(NextScanInfo.class);
			}
			catch (CoreStorageInitializationException | CoreStorageUnknownClassException exception) {
			}

			NextScanInfo scanInfo = null;
			// A null response means no reply, and control falls through to the failure handling
			// further down.
			if (this.getApiResponseObject() != null) {
				scanInfo = new NextScanInfo()
						.setBleScanRequired(getApiResponseObject().getNextBleScanNeeded())
						.setReadTime(ServerDate.getInstance(applicationContext).getDate())
						.setRequestedAppName(applicationContext.getPackageName());
				
				// Success needs a code starting with "0" and a non-null key; "000" with a key
				// succeeds, while "100" or a null key takes the else branch.
				if (this.getApiResponseObject().getCode().startsWith("0") && this.getApiResponseObject().getLocationKey() != null) {
					scanInfo.setExtraScanInfoNeeded(true);
					// In SYNC mode, results older than one hour are not broadcast
					if (!scanMode.equals(ScanMode.SYNC)
							|| (ServerDate.getInstance(applicationContext).getTime() - this.getApiResponseObject().getReadTime()
									.getTime()) <= DateUtils.HOUR_IN_MILLIS) {
						// Only non-SYNC modes store the scan key. In SYNC, a reply read more than
						// DateUtils.HOUR_IN_MILLIS before the current server time skips this whole
						// block.
						if (!ScanMode.SYNC.equals(scanMode)) {
							LocationUtils.storeLocationScanKey(applicationContext, this.getApiResponseObject().getLocationKey(),
									true, this.getApiResponseObject().getReadTime(), this.getApiResponseObject().getGpsReading(), true);
						}

						NextScheduleDuration nextScheduleDuration = null;
						// A schedule is saved and attached to the broadcast only when the server
						// sent a next track time.
						if (this.getApiResponseObject().getNextTrackTimeInSeconds() != null) {
							nextScheduleDuration = LocationUtils.saveNextScheduleDuration(applicationContext, this
									.getApiResponseObject().getLocationKey(), this.getApiResponseObject().getNextTrackTimeInSeconds(),
									this.getApiResponseObject().getReadTime());
						}

						final PredictLocationBroadcast predictLocationBroadcast = new PredictLocationBroadcast(applicationContext)
								.setAction("com.zennoza.intent.action.PREDICT_LOCATION_RESULT")
								.setScanMode(scanMode)
								.setLocationKey(this.getApiResponseObject().getLocationKey())
								.setScanTime(this.getApiResponseObject().getReadTime());

						predictLocationBroadcast.getIntent().putExtra("com.zennoza.intent.extra.SERVER_SUCCESSFUL", true);

						if (nextScheduleDuration != null) {
							predictLocationBroadcast.getIntent().putExtra("com.zennoza.intent.extra.SCHEDULING_INFO", nextScheduleDuration);
						}
						predictLocationBroadcast.sendLocationBroadcast();
					}
					// The scan info is saved even when the broadcast block was skipped, so the
					// next scan still follows the server's BLE and extra-info flags.
					try {
						if (scanInfo != null) {
							scanInfo.save();
						}
					}
					catch (CoreStorageObjectSaveException exception) {
					}
					// A missing next track time, optional as above, is returned as 0.
					return (new StatusCodeObjectWrapper<FALocationKeyInternalWrapper>(StatusCode.successfulStatusCode(),
							new FALocationKeyInternalWrapper(this.getApiResponseObject().getLocationKey(), this
									.getApiResponseObject().getNextTrackTimeInSeconds() == null ? 0L : this
									.getApiResponseObject().getNextTrackTimeInSeconds().longValue())));
				}
				else {
					// A reply whose code does not start with "0", or that has no key, still counts
					// as a server answer: SERVER_SUCCESSFUL stays true and the location key is
					// "0".
					NextScheduleDuration nextScheduleDuration = null;
					if (!scanMode.equals(ScanMode.SYNC)
							|| (ServerDate.getInstance(applicationContext).getTime() - this.getApiResponseObject().getReadTime()
									.getTime()) <= DateUtils.HOUR_IN_MILLIS) {
						// Clear stored scheduling entries
						try {
							// Relies on the initialization tried at the top of this method; old
							// schedule entries are dropped before the new one is saved.
							DataHelper.getInstance().removeAll(NextScheduleDuration.class);
						}
						catch (CoreStorageInitializationException | CoreStorageUnknownClassException exception) {
						}

						if (this.getApiResponseObject().getNextTrackTimeInSeconds() != null) {
							nextScheduleDuration = LocationUtils.saveNextScheduleDuration(applicationContext,
									"0", this.getApiResponseObject()
											.getNextTrackTimeInSeconds(), this.getApiResponseObject().getReadTime());
						}

						final PredictLocationBroadcast predictLocationBroadcast = new PredictLocationBroadcast(applicationContext)
								.setAction("com.zennoza.intent.action.PREDICT_LOCATION_RESULT")
								.setScanMode(scanMode)
								.setLocationKey("0")
								.setScanTime(this.getApiResponseObject().getReadTime());
						if (nextScheduleDuration != null) {
							predictLocationBroadcast.getIntent().putExtra("com.zennoza.intent.extra.SCHEDULING_INFO",
									nextScheduleDuration);
						}
						predictLocationBroadcast.getIntent().putExtra("com.zennoza.intent.extra.SERVER_SUCCESSFUL", true);
						// The server's GPS fix, when present, travels as latitude, longitude and
						// radius extras.
						if (this.getApiResponseObject().getGpsReading() != null) {
							com.zennoza.android.sdk.androidbase.common.gps.GPSReading gpsReading = this.getApiResponseObject()
									.getGpsReading();
							predictLocationBroadcast.getIntent().putExtra("com.zennoza.intent.extra.gps.latitude",
									gpsReading.getLatitude());
							predictLocationBroadcast.getIntent().putExtra("com.zennoza.intent.extra.gps.longitude",
									gpsReading.getLongitude());
							predictLocationBroadcast.getIntent().putExtra("com.zennoza.intent.extra.gps.accuracy",
									gpsReading.getLocationRadius());
						}

						if (!ScanMode.SYNC.equals(scanMode)) {
							LocationUtils.storeLocationScanKey(applicationContext, "0", true,
									this.getApiResponseObject().getReadTime(), this.getApiResponseObject().getGpsReading(), true);
						}
						predictLocationBroadcast.sendLocationBroadcast();
					}
					try {
						if (scanInfo != null) {
							scanInfo.save();
						}
					}
					catch (CoreStorageObjectSaveException exception) {
					}
					// Passes the server's own code and message on, with no payload.
					return new StatusCodeObjectWrapper<FALocationKeyInternalWrapper>(StatusCode.newStatusCode(this
							.getApiResponseObject().getCode(), this.getApiResponseObject().getMessage()), null);
				}
			}

			// With no reply, only non-SYNC modes clear schedules, store key "0" with the current
			// server time and no GPS, and broadcast a failure; SYNC just gets the return value.
			if (!scanMode.equals(ScanMode.SYNC)) {
				try {
					DataHelper.getInstance().removeAll(NextScheduleDuration.class);
				}
				catch (CoreStorageInitializationException | CoreStorageUnknownClassException exception) {
				}

				Date localTime = ServerDate.getInstance(applicationContext).getDate();
				LocationUtils.storeLocationScanKey(applicationContext, "0", true,
						localTime, null, false);

				final PredictLocationBroadcast predictLocationBroadcast = new PredictLocationBroadcast(applicationContext)
						.setAction("com.zennoza.intent.action.PREDICT_LOCATION_RESULT")
						.setScanMode(scanMode)
						.setLocationKey("0")
						.setScanTime(localTime);

				predictLocationBroadcast.getIntent().putExtra("com.zennoza.intent.extra.SERVER_SUCCESSFUL", false);
				// SERVER_UNREACHABLE is added only when the stored execution exception is a
				// ServerUnreachableException.
				if (this.getApiExecutionException() != null
						&& this.getApiExecutionException() instanceof ServerUnreachableException) {
					predictLocationBroadcast.getIntent().putExtra("com.zennoza.intent.extra.SERVER_UNREACHABLE", true);
				}
				// The failure broadcast goes out only when the cached client service level is
				// ENABLED; the key is stored either way.
				if (ClientServiceLevel.ENABLED.equals(getCachedCommonClientConfiguration(applicationContext).getClientServiceLevel())) {
					predictLocationBroadcast.sendLocationBroadcast();
				}
			}
			// Every path without a server reply returns the server-unreachable failure status.
			return (new StatusCodeObjectWrapper<FALocationKeyInternalWrapper>(StatusCodeUtils.serverUnreachableFailure(),
					null));
		}

		/**
		 * Both hooks return true for every request of this API.
		 */
		@Override
		protected boolean shouldRequestBePermanentlyPersisted() {
			return true;
		}

		@Override
		protected boolean shouldPostProcessRequest() {
			return true;
		}

	}
}

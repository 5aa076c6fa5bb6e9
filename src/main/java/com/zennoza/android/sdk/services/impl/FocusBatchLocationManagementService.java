/*
 * Runs one location scan across Wi-Fi, GPS, GSM and BLE, packs the non-empty readings into a
 * single predict request, and afterwards turns the server's reply into stored scan keys, schedule
 * info, location cache entries and local broadcasts. execute() gathers readings on a small thread
 * pool, waits a bounded time and records the built request in currentPredictRequest.
 * getStatusOnPostExecute() then works from that field, scanMode and isScanEmpty to pick a path. It
 * uses processBatchResponseSROs/processPredictionResponse for coded replies, the SWW handlers that
 * buffer the request for later sync, or a fallback broadcast when no response object exists. The
 * instance keeps per-scan state in fields, so execute must run before its post-execute step for
 * that state to match.
 */
package com.zennoza.android.sdk.services.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateUtils;

import com.zennoza.android.sdk.androidbase.common.bluetooth.BLEDevice;
import com.zennoza.android.sdk.base.ApiKeyConfigurations;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.BatchPredictLocationRequest;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.BatchPredictLocationResponse;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.PredictLocationRequestSRO;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.PredictLocationResponseSRO;
import com.zennoza.android.sdk.base.api.predictLocation.v1.PredictLocationRequest;
import com.zennoza.android.sdk.base.model.ScanMode;
import com.zennoza.android.sdk.common.configuration.ClientServiceLevel;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.BluetoothUtils;
import com.zennoza.android.sdk.common.internal.utils.CollectionUtils;
import com.zennoza.android.sdk.common.internal.utils.PackageUtils;
import com.zennoza.android.sdk.common.internal.utils.StringUtils;
import com.zennoza.android.sdk.common.internal.utils.WifiUtils;
import com.zennoza.android.sdk.common.messaging.StatusCodeObjectWrapper;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.exceptions.CoreStorageInitializationException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageObjectSaveException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageUnknownClassException;
import com.zennoza.android.sdk.data.utils.ServerDate;
import com.zennoza.android.sdk.services.buffer.BaseRequestBufferObject;
import com.zennoza.android.sdk.services.buffer.SyncContainer;
import com.zennoza.android.sdk.services.configurations.ClientConfiguration;
import com.zennoza.android.sdk.services.consensus.FALocationObjectCache;
import com.zennoza.android.sdk.services.consensus.FocusInternalBroadcast;
import com.zennoza.android.sdk.services.consensus.LocationRequestInfo;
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
import com.zennoza.android.sdk.services.utils.BatchUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Only serves as a container for the nested PredictLocationApi class.
 */
public class FocusBatchLocationManagementService {

    /**
     * Scans Wi-Fi, GPS, GSM and BLE and requests batch location predictions for the results.
     */
    public static class PredictLocationApi extends FocusApi<BatchPredictLocationRequest, BatchPredictLocationResponse, Void> {

        /**
         * Defaults to SYNC; every post-execute branch checks whether the mode is SYNC, so it must
         * be set before execute runs.
         */
        private ScanMode scanMode = ScanMode.SYNC;
        /**
         * Set only when a scan yields at least one reading; an empty scan returns early without
         * clearing it, so it can still hold the previous scan's request.
         */
        private PredictLocationRequestSRO currentPredictRequest;
        /**
         * Taken from ServerDate just before the readings start, and sent as the request's scan
         * start time.
         */
        private Date scanStartTime;
        /**
         * The Wi-Fi timeout also bounds the whole pool wait, at 15000 + 500 = 15500 ms, because it
         * is the longest of the four per-sensor timeouts.
         */
        private static final long WIFI_TIMEOUT_MILLIS = 15000;
        private static final long GPS_TIMEOUT_MILLIS = 6000;
        private static final long GSM_TIMEOUT_MILLIS = 1000;
        private static final long BLE_TIMEOUT_MILLIS = 5000;
        /**
         * Starts true and is rewritten on each non-sync execute; the no-response branch of
         * getStatusOnPostExecute broadcasts this value as the success flag.
         */
        private boolean isScanEmpty = true;


        public ScanMode getScanMode() {
            return scanMode;
        }

        /**
         * Returns this so the mode can be chained onto construction before execute.
         */
        public PredictLocationApi setScanMode(ScanMode scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        public PredictLocationRequestSRO getCurrentPredictRequest() {
            return currentPredictRequest;
        }

        @Override
        protected BatchPredictLocationRequest onPrepare(final Context applicationContext) throws StatusCodeWrapperException {
            // Starts with an empty batch request; execute fills the predict requests on the API
            // request object after scanning.
            return new BatchPredictLocationRequest();
        }

        @Override
        public void execute(final Context applicationContext, BatchPredictLocationRequest request) throws StatusCodeWrapperException {
            // Any Throwable from scanning, conversion or the inherited execute is caught below and
            // only printed in debuggable builds, so callers never see a failure from this method.
            try {
                // In a sync executor no scan happens here; control goes straight to the inherited
                // execute with the request unchanged.
                if (!this.isSyncExecutor()) {
                    // Airplane mode stops the scan only in TRACKING mode; the setting moved from
                    // Settings.System to Settings.Global at API 17, hence the two lookups.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (scanMode == ScanMode.TRACKING && Settings.Global.getInt(applicationContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
                            return;
                        }
                    } else if (scanMode == ScanMode.TRACKING && Settings.System.getInt(applicationContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0) {
                        return;
                    }
                    // From API 23 on, location permissions are checked at runtime, so a missing
                    // grant ends the call before any scan or network request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PackageUtils.isLocationPermissionsAvailable(applicationContext)) {
                        return;
                    }
                    scanStartTime = ServerDate.getInstance(applicationContext).getDate();

                    // Obtained once on the calling thread and captured by the GPS task in both
                    // branches.
                    final IGPSService gpsService = GPSServices.getGpsService(applicationContext);
                    WifiReading wifiReading = null;
                    GPSReading gpsReading = null;
                    BLEReading bleReading = null;
                    GSMReading gsmReading = null;
                    // Only two threads serve three or four tasks, so the later ones wait in the
                    // pool's queue until an earlier task finishes.
                    ExecutorService executor = Executors.newFixedThreadPool(2);
                    // Wi-Fi is not scanned while the device acts as a hotspot, leaving the Wi-Fi
                    // reading null.
                    final boolean isWifiInHotspotMode = WifiUtils.isWifiInHotspotMode(applicationContext);

                    // Below API 18 no BLE task is submitted at all, so bleReading stays null on
                    // these devices.
                    if (BaseContextUtils.getAndroidSdkVersion() < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        Thread wifi_thread = null, gps_thread = null, gsm_thread = null;
                        // Single-element arrays let the anonymous tasks write their results back,
                        // since captured locals must be final.
                        final GPSReading[] gpsReadings = new GPSReading[]{null};
                        final GSMReading[] gsmReadings = new GSMReading[] {null};
                        final WifiReading[] wifiReadings = new WifiReading[] {null};
                        if (!isWifiInHotspotMode) {
                            wifi_thread = new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        wifiReadings[0] = WifiServices.getWifiService(applicationContext).getReading(WIFI_TIMEOUT_MILLIS);
                                    } catch(IllegalArgumentException e) {
                                        if (BaseContextUtils.isDebuggable()) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            // The Thread is never started itself; the executor runs it only as a
                            // Runnable on a pool thread.
                            executor.execute(wifi_thread);
                        }
                        gps_thread = new Thread(new Runnable() {
                            public void run() {
                                gpsReadings[0] = gpsService.getReading(GPS_TIMEOUT_MILLIS);
                            }
                        });
                        executor.execute(gps_thread);
                        gsm_thread = new Thread(new Runnable() {
                            public void run() {
                                gsmReadings[0] = GSMServices.getGSMService(applicationContext).getReading(GSM_TIMEOUT_MILLIS);
                            }
                        });
                        executor.execute(gsm_thread);
                        // shutdown stops new submissions but lets the queued tasks run, which
                        // awaitTermination below then waits for.
                        executor.shutdown();
                        try {
                            // Waits at most 15500 ms; if that time passes, the slots not yet
                            // written are read as null and the scan continues with whatever
                            // arrived.
                            executor.awaitTermination(WIFI_TIMEOUT_MILLIS + 500, TimeUnit.MILLISECONDS);
                            wifiReading = wifiReadings[0];
                            gpsReading = gpsReadings[0];
                            gsmReading = gsmReadings[0];
                        } catch (InterruptedException e) {
                            if (BaseContextUtils.isDebuggable()) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        //BLE scanning needs both the BLUETOOTH and BLUETOOTH_ADMIN permissions.
                        final boolean isBleOn = applicationContext.checkCallingOrSelfPermission(PackageUtils.Permissions.BLUETOOTH.getName()) == PackageManager.PERMISSION_GRANTED
                                && applicationContext.checkCallingOrSelfPermission(PackageUtils.Permissions.BLUETOOTH_ADMIN.getName()) == PackageManager.PERMISSION_GRANTED;

                        Thread wifi_thread = null, gps_thread = null, ble_thread = null, gsm_thread = null;
                        final BLEReading[] bleReadings = new BLEReading[] {null};

                        final GPSReading[] gpsReadings = new GPSReading[]{null};
                        final GSMReading[] gsmReadings = new GSMReading[] {null};
                        final WifiReading[] wifiReadings = new WifiReading[] {null};
                        if (!isWifiInHotspotMode) {
                            wifi_thread = new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        wifiReadings[0] = WifiServices.getWifiService(applicationContext).getReading(WIFI_TIMEOUT_MILLIS);
                                    } catch(IllegalArgumentException e) {
                                        if (BaseContextUtils.isDebuggable()) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            // Same Wi-Fi task as the older-API branch, submitted first so it takes
                            // one of the two pool threads at once.
                            executor.execute(wifi_thread);
                        }
                        gps_thread = new Thread(new Runnable() {
                            public void run() {
                                gpsReadings[0] = gpsService.getReading(GPS_TIMEOUT_MILLIS);
                            }
                        });
                        executor.execute(gps_thread);
                        gsm_thread = new Thread(new Runnable() {
                            public void run() {
                                gsmReadings[0] = GSMServices.getGSMService(applicationContext).getReading(GSM_TIMEOUT_MILLIS);
                            }
                        });
                        executor.execute(gsm_thread);
                        ble_thread = new Thread(new Runnable() {
                            public void run() {
                                // When BLE permissions are missing the task does nothing, so
                                // bleReadings[0] stays null.
                                if (isBleOn) {
                                    boolean isBleScanRequired = false;
                                    try {
                                        // Reads the scan hint stored by processPredictionResponse,
                                        // looked up by this package name; a storage failure or
                                        // missing entry leaves isBleScanRequired false.
                                        NextScanInfo nextScanInfo = DataHelper.getInstance().get(NextScanInfo.class, applicationContext.getPackageName());
                                        if (nextScanInfo != null) {
                                            isBleScanRequired = nextScanInfo.getBleScanRequired();
                                        }
                                    } catch(CoreStorageInitializationException|CoreStorageReadException|CoreStorageUnknownClassException|SerializationException ee) {
                                        if (BaseContextUtils.isDebuggable()) {
                                            ee.printStackTrace();
                                        }
                                    }
                                    String bluetoothReqPermissionMessage = null;
                                    int onDemandBtReqTimeOutInHours = 0;
                                    int rememberMeBtReqTimeOutInHours = 0;
                                    IBLEService ibleService = BLEServices.getBleService(applicationContext);
                                    // Scan parameters are passed to the BLE service only while
                                    // Bluetooth is off; when it is on, the reading below runs with
                                    // whatever parameters the service already holds.
                                    if(!BluetoothUtils.isBluetoothOn(applicationContext)){
                                        try {
                                        ClientConfiguration clientConfiguration = null;
                                        try {
                                             clientConfiguration = ClientConfiguration.getConfiguration(applicationContext);
                                             bluetoothReqPermissionMessage = clientConfiguration.getBluetoothRequestMessage();
                                             // Null configuration values fall back to 0 hours.
                                             rememberMeBtReqTimeOutInHours = clientConfiguration.getRememberMeBtRequestTimeOutInHours() != null ?  clientConfiguration.getRememberMeBtRequestTimeOutInHours(): 0;
                                             onDemandBtReqTimeOutInHours = clientConfiguration.getDailyOnDemandBtRequestTimeOutInHours() != null ? clientConfiguration.getDailyOnDemandBtRequestTimeOutInHours(): 0;
                                         }catch (CoreStorageReadException e){
                                            // A configuration read failure substitutes a fixed
                                            // message and the hour values 8 and 360 for the
                                            // remember-me and on-demand timeouts.
                                            bluetoothReqPermissionMessage = "Please turn on your bluetooth for better location accuracy";
                                            rememberMeBtReqTimeOutInHours = 8;
                                            onDemandBtReqTimeOutInHours = 360;
                                         }
                                        // Converts between the two ScanMode enums by constant
                                        // name; a name missing from the target enum throws
                                        // IllegalArgumentException, which the RuntimeException
                                        // catch absorbs so the reading still proceeds.
                                        ibleService.setBleScanParameters(com.zennoza.android.sdk.common.location.ScanMode.valueOf(scanMode.toString()), bluetoothReqPermissionMessage, isBleScanRequired, onDemandBtReqTimeOutInHours, rememberMeBtReqTimeOutInHours, getCentralService());
                                        }catch(RuntimeException e){
                                            if (BaseContextUtils.isDebuggable()) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // Runs whether or not the parameter setup above succeeded.
                                    bleReadings[0] = ibleService.getBleReading(BLE_TIMEOUT_MILLIS);
                                }
                            }
                        });
                        executor.execute(ble_thread);
                        executor.shutdown();
                        try {
                            // Same bounded 15500 ms wait as the older branch; with four tasks on
                            // two threads, late tasks may not finish in time and leave null slots.
                            executor.awaitTermination(WIFI_TIMEOUT_MILLIS + 500, TimeUnit.MILLISECONDS);
                            wifiReading = wifiReadings[0];
                            gsmReading = gsmReadings[0];
                            gpsReading = gpsReadings[0];
                            bleReading = bleReadings[0];
                        } catch (InterruptedException e) {
                            if (BaseContextUtils.isDebuggable()) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Copies each scanned access point's BSSID, signal strength, SSID and
                    // frequency into the request model type; a non-null reading with no access
                    // points gives an empty list and counts as zero.
                    com.zennoza.android.sdk.androidbase.common.wifi.WifiReading baseWifiReading = null;
                    if (wifiReading != null) {
                        baseWifiReading = new com.zennoza.android.sdk.androidbase.common.wifi.WifiReading().setAccessPointsList(new ArrayList<com.zennoza.android.sdk.androidbase.common.wifi.AccessPoint>());
                        for (AccessPoint accessPoint : wifiReading.getAccessPointsList()) {
                            com.zennoza.android.sdk.androidbase.common.wifi.AccessPoint accPoint = new com.zennoza.android.sdk.androidbase.common.wifi.AccessPoint()
                                    .setBssid(accessPoint.getBssid())
                                    .setSignalStrength(accessPoint.getSignalStrength());
                            accPoint.setSsid(accessPoint.getSsid()).setSignalFrequency(accessPoint.getSignalFrequency());
                            baseWifiReading.addAccessPoint(accPoint);
                        }
                    }

                    com.zennoza.android.sdk.androidbase.common.gps.GPSReading baseGpsReading = null;
                    // A fix with latitude or longitude exactly 0 is dropped as if no GPS reading
                    // existed.
                    if (gpsReading != null && gpsReading.getLatitude() != 0 && gpsReading.getLongitude() != 0) {
                        // The radius is the accuracy divided by 1000, so an accuracy of 50 becomes
                        // 0.05.
                        baseGpsReading = new com.zennoza.android.sdk.androidbase.common.gps.GPSReading()
                                .setLatitude(gpsReading.getLatitude())
                                .setLongitude(gpsReading.getLongitude())
                                .setLocationRadius(gpsReading.getAccuracy() / 1000.0);
                    }

                    com.zennoza.android.sdk.androidbase.common.bluetooth.BLEReading baseBLEReading = null;
                    if (bleReading != null) {
                        baseBLEReading = new com.zennoza.android.sdk.androidbase.common.bluetooth.BLEReading();
                        // A LinkedHashSet keeps devices in scan order and keeps only one of any
                        // devices that compare equal.
                        LinkedHashSet<BLEDevice> bleDevices = new LinkedHashSet<BLEDevice>();
                        for (BLEService.BleDevice bleDevice : bleReading.getScannedDevices()) {
                            BLEDevice device = new BLEDevice().setMajor(bleDevice.getMajor())
                                    .setMinor(bleDevice.getMinor()).setRssi(bleDevice.getRssi())
                                    .setTx(bleDevice.getTx()).setType(bleDevice.getType()).setDeviceAddr(bleDevice.getDeviceAddr());
                            device.setUuid(bleDevice.getUuid());
                            bleDevices.add(device);
                        }
                        baseBLEReading.setBLEDevices(bleDevices);
                    }

                    com.zennoza.android.sdk.androidbase.common.gsm.GSMReading baseGsmReading = null;
                    if (gsmReading != null) {
                        // Any non-null GSM reading is copied field by field and counts as one
                        // reading.
                        baseGsmReading = new com.zennoza.android.sdk.androidbase.common.gsm.GSMReading().setCid(gsmReading.getCid())
                                .setLac(gsmReading.getLac())
                                .setMcc(gsmReading.getMcc())
                                .setMnc(gsmReading.getMnc())
                                .setPsc(gsmReading.getPsc())
                                .setRssi(gsmReading.getRssi());
                    }

                    // Wi-Fi and BLE count their entries, while GPS and GSM count 1 when present;
                    // these counts only decide whether the scan is empty.
                    int bleCount = (baseBLEReading == null || baseBLEReading.getBLEDevices() == null) ? 0 : baseBLEReading.getBLEDevices().size();
                    int wifiCount = (baseWifiReading == null || baseWifiReading.getAccessPointsList() == null) ? 0 : baseWifiReading.getAccessPointsList().size();
                    int gsmCount = (baseGsmReading == null) ? 0 : 1;
                    int gpsCount = (baseGpsReading == null) ? 0 : 1;
                    // With no reading of any kind, the method returns before the network call, so
                    // no request is sent and isScanEmpty stays true for post-processing.
                    if (bleCount == 0 && wifiCount == 0 && gpsCount == 0 && gsmCount == 0) {
                        isScanEmpty = true;
                        return;
                    }
                    isScanEmpty = false;
                    // Start and end times bracket the scan; the end time is read after all tasks
                    // returned or the wait expired.
                    PredictLocationRequestSRO predictRequestSRO = new PredictLocationRequestSRO()
                            .setScanStartTime(scanStartTime)
                            .setBleReading(baseBLEReading)
                            .setGpsReading(baseGpsReading)
                            .setScanMode(scanMode)
                            .setWifiReading(baseWifiReading)
                            .setGsmReading(baseGsmReading)
                            .setScanEndTime(ServerDate.getInstance(applicationContext).getDate())
                            .setRequestId(StringUtils.getUuid(8));
                    // Saved so post-execute handlers can match response request IDs against it and
                    // reuse its GPS reading.
                    currentPredictRequest = predictRequestSRO;
                    Set<PredictLocationRequestSRO> predictLocationRequests = new HashSet<PredictLocationRequestSRO>();
                    predictLocationRequests.add(predictRequestSRO);
                    // The single-entry set goes on the object from getApiRequestObject(), while
                    // the request parameter is passed on unchanged.
                    getApiRequestObject().setPredictRequests(predictLocationRequests);
                }
                // Inherited call that sends the request and parses a BatchPredictLocationResponse,
                // which getStatusOnPostExecute later reads.
                execute(applicationContext, request, BatchPredictLocationResponse.class);
            } catch(Throwable t) {
                if (BaseContextUtils.isDebuggable()) {
                    t.printStackTrace();
                }
            }
        }

        @Override
        protected StatusCodeObjectWrapper<Void> getStatusOnPostExecute(Context applicationContext) {
            // The inherited status is returned unchanged on every path; this override only adds
            // side effects.
            StatusCodeObjectWrapper<Void> status = super.getStatusOnPostExecute(applicationContext);
            // These three status codes skip all response handling and go straight back.
            if("1.ICK.CAR".equals(status.getStatusCode().getCode()) ||
                    "1.ICK.ECK".equals(status.getStatusCode().getCode()) || "1.IR.UDCM".equals(status.getStatusCode().getCode())) {
                return status;
            }
            // When the cached client configuration reports a DISABLED service level, nothing is
            // stored or broadcast.
            if(ClientServiceLevel.DISABLED.equals(this.getCachedCommonClientConfiguration(applicationContext).getClientServiceLevel())) {
                return status;
            }
            if(getApiResponseObject() != null) {
                // Codes starting with "0" go to batch processing, but only when the response
                // carries at least one predict response.
                if(getApiResponseObject().getCode().startsWith("0")) {
                    if(!CollectionUtils.isEmpty(getApiResponseObject().getPredictResponses())) {
                        // Copied into a list so processBatchResponseSROs can sort it and remove
                        // items.
                        List<PredictLocationResponseSRO> responseSROList = new ArrayList<PredictLocationResponseSRO>(getApiResponseObject().getPredictResponses());
                        processBatchResponseSROs(applicationContext, responseSROList);
                    }
                } else if(!ScanMode.SYNC.equals(scanMode) && currentPredictRequest != null) {
                    postProcessSWWPredictSRO(applicationContext, currentPredictRequest);
                }
            } else {
                // Without a response object, sync mode does nothing; other modes clear all stored
                // NextScheduleDuration entries and publish a fallback result.
                if(!ScanMode.SYNC.equals(scanMode)) {
                    try {
                        DataHelper.getInstance().removeAll(NextScheduleDuration.class);
                    } catch(CoreStorageInitializationException|CoreStorageUnknownClassException e){
                        e.printStackTrace();
                    }
                    // May hold an earlier scan's request if this run's scan was empty, since
                    // execute does not reset the field.
                    PredictLocationRequestSRO requestSRO = getCurrentPredictRequest();
                    if(requestSRO!= null){
                        Date scanTime = requestSRO.getScanEndTime();
                        com.zennoza.android.sdk.androidbase.common.gps.GPSReading gpsReading = requestSRO.getGpsReading();
                        LocationUtils.storeLocationScanKey(applicationContext, "0", true, scanTime, gpsReading, false);
                        // The success extra is isScanEmpty here, not a fixed true as on the other
                        // publish paths.
                        publishLocationInfo(applicationContext, "0", scanTime, scanMode, isScanEmpty, gpsReading, null, false);
                    }
                }
            }
            return status;
        }

        /**
         * In non-sync modes only the first response is used; in SYNC mode every response is
         * processed, but only the newest one updates the stored key and schedule.
         */
        private void processBatchResponseSROs(Context context, List<PredictLocationResponseSRO> responseSROList) {
            if (!CollectionUtils.isEmpty(responseSROList)) {
                if (!ScanMode.SYNC.equals(this.scanMode)) {
                    // Code "1.SWW" (case-insensitive) sends the first response down the SWW path
                    // instead of normal prediction handling.
                    if("1.SWW".equalsIgnoreCase(responseSROList.get(0).getCode())) {
                        postProcessSWWResponseSRO(context, responseSROList.get(0));
                    } else {
                        processPredictionResponse(context, responseSROList.get(0), true);
                    }
                } else {
                    //Sort response SROs in descending order based on read time
                    Collections.sort(responseSROList, new Comparator<PredictLocationResponseSRO>() {
                        public int compare(PredictLocationResponseSRO t0, PredictLocationResponseSRO t1) {
                            return t1.getReadTime().compareTo(t0.getReadTime());
                        }
                    });
                    // The newest response is removed and handled with shouldSaveKey true; the
                    // remaining, older ones follow with false.
                    PredictLocationResponseSRO updatedResponse = responseSROList.remove(0);
                    processPredictionResponse(context, updatedResponse, true);
                    for (PredictLocationResponseSRO responseSRO : responseSROList) {
                        processPredictionResponse(context, responseSRO, false);
                    }
                }
            }
        }

        /**
         * Does nothing unless storage is initialized; otherwise it stores key "0", publishes a
         * schedule without a track duration and buffers the request for a later sync.
         */
        private void postProcessSWWPredictSRO(Context context, PredictLocationRequestSRO requestSRO) {
            if (DataHelper.isInitialized()) {
                // The GPS reading comes from currentPredictRequest rather than the requestSRO
                // parameter; getStatusOnPostExecute passes the same object as both.
                LocationUtils.storeLocationScanKey(context, "0", true, ServerDate.getInstance(context).getDate(), currentPredictRequest.getGpsReading(), true);
                NextScheduleDuration nextScheduleDuration = new NextScheduleDuration().setScanTime(requestSRO.getScanEndTime()).setLocationKey("0").setCreatedAt(ServerDate.getInstance(context).getDate());
                publishLocationInfo(context, "0", requestSRO.getScanEndTime(), scanMode, true, currentPredictRequest.getGpsReading(), nextScheduleDuration, false);
                bufferRequestForSync(requestSRO);
            }
        }

        /**
         * Appends the request to the stored SyncContainer for the batch API, creating the
         * container if none exists; a storage read or serialization failure leaves nothing
         * buffered.
         */
        private void bufferRequestForSync(PredictLocationRequestSRO requestSRO) {
            BaseRequestBufferObject requestBufferObject;
            try {
                // The container is looked up by the simple class name of
                // BatchPredictLocationRequest, the same value set as its API request class when
                // created below.
                SyncContainer container = DataHelper.getInstance().get(SyncContainer.class, BatchPredictLocationRequest.class.getSimpleName());
                // If conversion yields null, nothing is buffered or saved.
                PredictLocationRequest baseRequest = BatchUtils.convertFromRequestSRO(requestSRO);
                if (baseRequest != null) {
                    // The API key comes from the request-class map; post-processing is flagged by
                    // shouldPostProcessRequest() (true here), persistence by the inherited
                    // setting, and no extra headers are sent.
                    requestBufferObject = new BaseRequestBufferObject(ApiKeyConfigurations.requestClassToApiKeyMap.get(BatchPredictLocationRequest.class), baseRequest,
                            this.shouldPostProcessRequest(), new HashMap<String, String>(), BatchPredictLocationResponse.class,
                            this.shouldRequestBePermanentlyPersisted());
                    // The buffered entry carries the scan end time and the original request ID, so
                    // a later sync keeps the same identity.
                    requestBufferObject.setCreatedAt(requestSRO.getScanEndTime());
                    requestBufferObject.setRequestId(requestSRO.getRequestId());
                    // An existing container with an empty or null list gets a new list rather than
                    // an append.
                    if (container != null) {
                        if (!CollectionUtils.isEmpty(container.getBaseRequestBufferObjectList())) {
                            container.getBaseRequestBufferObjectList().add(requestBufferObject);
                        } else {
                            List<BaseRequestBufferObject> buffList = new ArrayList<BaseRequestBufferObject>();
                            buffList.add(requestBufferObject);
                            container.setBaseRequestBufferObjectList(buffList);
                        }
                    } else {
                        List<BaseRequestBufferObject> buffList = new ArrayList<BaseRequestBufferObject>();
                        buffList.add(requestBufferObject);
                        container = new SyncContainer().setApiRequestClass(BatchPredictLocationRequest.class.getSimpleName()).setBaseRequestBufferObjectList(buffList);
                    }
                    try {
                        // A failed save is only printed in debuggable builds; the buffered entry
                        // is then lost for this run.
                        container.save();
                    } catch(CoreStorageObjectSaveException e) {
                        if (BaseContextUtils.isDebuggable()) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch(CoreStorageInitializationException |CoreStorageReadException|CoreStorageUnknownClassException|SerializationException e) {

            }
        }

        /**
         * Acts only when the SWW response's request ID matches the current request, ignoring case;
         * otherwise the response is dropped.
         */
        private void postProcessSWWResponseSRO(Context context, PredictLocationResponseSRO responseSRO) {
            PredictLocationRequestSRO currentReq = getCurrentPredictRequest();
            if (currentReq != null && responseSRO != null && responseSRO.getRequestId().equalsIgnoreCase(currentReq.getRequestId())) {
                LocationUtils.storeLocationScanKey(context, "0", true, responseSRO.getReadTime(), responseSRO.getGpsReading(), true);
                // The server's next-track time in seconds becomes milliseconds, for example 120
                // becomes 120000, and a missing value becomes 0.
                NextScheduleDuration nextScheduleDuration = new NextScheduleDuration().
                        setScanTime(responseSRO.getReadTime()).
                        setLocationKey("0").
                        setNextTrackDurationInMillis(responseSRO.getNextTrackTimeInSeconds() == null ? 0L : (responseSRO.getNextTrackTimeInSeconds().longValue() * 1000L)).
                        setCreatedAt(ServerDate.getInstance(context).getDate());
                // The GPS reading comes from the request sent, while the BLE flag comes from the
                // response.
                publishLocationInfo(context, "0", responseSRO.getReadTime(), scanMode, true, currentPredictRequest.getGpsReading(), nextScheduleDuration, responseSRO.isNextBleScanNeeded());
                // The original request, not the response, is buffered so it can be sent again.
                bufferRequestForSync(currentReq);
            }
        }

        /**
         * shouldSaveKey true means this response is the one that updates the stored scan key and
         * schedule; false builds a schedule object only for the broadcast.
         */
        private void processPredictionResponse(Context context, PredictLocationResponseSRO responseSRO, boolean shouldSaveKey) {
            // In SYNC mode, responses read more than an hour ago are skipped: a read 59 minutes
            // old passes the 3600000 ms limit, one 61 minutes old does not; other modes take every
            // non-null response.
            if (responseSRO != null && (!ScanMode.SYNC.equals(scanMode) || ((ServerDate.getInstance(context).getDate().getTime() - responseSRO.getReadTime().getTime()) <= DateUtils.HOUR_IN_MILLIS))) {
                NextScheduleDuration nextScheduleDuration = null;
                // A null location key is replaced by "0" for storage and broadcast, but the
                // unsaved schedule object below keeps the raw key.
                String locationKey = responseSRO.getLocationKey() == null ? "0" : responseSRO.getLocationKey();
                if (shouldSaveKey) {
                    // In SYNC mode the scan key is not stored, though the schedule is still saved.
                    if (!ScanMode.SYNC.equals(scanMode)) {
                        LocationUtils.storeLocationScanKey(context, locationKey, true, responseSRO.getReadTime(), responseSRO.getGpsReading(), true);
                    }
                    // The raw seconds value is passed here, while the unsaved branch below
                    // multiplies by 1000 itself.
                    nextScheduleDuration = LocationUtils.saveNextScheduleDuration(context, locationKey,
                            responseSRO.getNextTrackTimeInSeconds() == null ? 0L : responseSRO.getNextTrackTimeInSeconds().longValue(),
                            ServerDate.getInstance(context).getDate());
                } else {
                    // Seconds become milliseconds, so 30 becomes 30000; a missing value gives 0.
                    nextScheduleDuration = new NextScheduleDuration()
                            .setNextTrackDurationInMillis(responseSRO.getNextTrackTimeInSeconds() == null ? 0L : (responseSRO.getNextTrackTimeInSeconds().longValue() * 1000L))
                            .setScanTime(responseSRO.getReadTime())
                            .setLocationKey(responseSRO.getLocationKey())
                            .setCreatedAt(ServerDate.getInstance(context).getDate());
                }
                publishLocationInfo(context, locationKey, responseSRO.getReadTime(), scanMode,
                        true, responseSRO.getGpsReading(), nextScheduleDuration, responseSRO.isNextBleScanNeeded());
                // The location cache and internal request broadcast are handled only when the
                // server returned a location key.
                if (responseSRO.getLocationKey() != null) {
                    sendFALOBroadcast(context, responseSRO, shouldSaveKey);
                }

                // Saves the next-scan hint that the BLE task reads on the following execute to
                // decide isBleScanRequired.
                NextScanInfo nextScanInfo = new NextScanInfo().setExtraScanInfoNeeded(true)
                        .setBleScanRequired(responseSRO.isNextBleScanNeeded())
                        .setReadTime(responseSRO.getReadTime())
                        .setRequestedAppName(context.getPackageName());
                try {
                    nextScanInfo.save();
                } catch(CoreStorageObjectSaveException e) {
                    if (BaseContextUtils.isDebuggable()) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Builds one result broadcast for all paths; the location key defaults to "0" and the scan
         * mode is sent as its string name.
         */
        private void publishLocationInfo(Context context, String locationKey, Date scanTime, ScanMode scanMode, boolean isSuccessful, com.zennoza.android.sdk.androidbase.common.gps.GPSReading gpsReading, NextScheduleDuration nextScheduleDuration, boolean nextBleScanNeeded) {
            PredictLocationBroadcast broadcast = new PredictLocationBroadcast(context).setAction("com.zennoza.intent.action.PREDICT_LOCATION_RESULT")
                        .setScanTime(scanTime)
                        .setScanMode_Str(scanMode.toString())
                        .setLocationKey(locationKey == null ? "0" : locationKey);
            // Always present, so receivers can tell server success apart from fallback publishes.
            broadcast.getIntent().putExtra("com.zennoza.intent.extra.SERVER_SUCCESSFUL", isSuccessful);
            if (nextScheduleDuration != null) {
                // Scheduling info is attached only when the caller built one; the no-response path
                // passes null.
                broadcast.getIntent().putExtra("com.zennoza.intent.extra.SCHEDULING_INFO", nextScheduleDuration);
            }
            // Latitude and longitude are added together when a GPS reading exists, and accuracy
            // only when a location radius was set.
            if (gpsReading != null) {
                broadcast.getIntent()
                        .putExtra("com.zennoza.intent.extra.gps.latitude", gpsReading.getLatitude())
                        .putExtra("com.zennoza.intent.extra.gps.longitude", gpsReading.getLongitude());
                if (gpsReading.getLocationRadius() != null) {
                    broadcast.getIntent().putExtra("com.zennoza.intent.extra.gps.accuracy", gpsReading.getLocationRadius());
                }
            }
            // Always written, defaulting to false on paths that have no response.
            broadcast.getIntent().putExtra("com.zennoza.intent.extra.BLE_SCAN_NEEDED", nextBleScanNeeded);
            broadcast.sendLocationBroadcast();
        }

        /**
         * Records a served location request and updates the location cache from a response with a
         * location key, then notifies internal listeners when shouldPostProcessResultToClient
         * allows it.
         */
        private void sendFALOBroadcast(Context context, PredictLocationResponseSRO responseSRO, boolean updateSchedulers) {
            if (responseSRO == null) {
                return;
            }
            // Only the saving (newest) response reschedules the next wake-up, in milliseconds: 45
            // seconds becomes 45000.
            if (updateSchedulers && getCentralService() != null) {
                FocusLocationDataManagementService.GetLocationByClientApi.setNextScheduleWakeUp(context, responseSRO.getNextTrackTimeInSeconds() == null ? 0L : (responseSRO.getNextTrackTimeInSeconds().longValue() * 1000L), getCentralService());
            }
            // A fresh request record is built each time; it is saved only on the branches that
            // mark it served.
            LocationRequestInfo currReq = new LocationRequestInfo()
                    .setLocationKey(responseSRO.getLocationKey())
                    .setGpsReading(responseSRO.getGpsReading())
                    .setRequestId(StringUtils.getUuid(6))
                    .setScanTime(responseSRO.getReadTime())
                    .setSender(context.getPackageName())
                    .setCreatedAt(ServerDate.getInstance(context).getDate());
            // Code "0.FALNF" skips every cache update and at most saves the served request and
            // broadcasts its ID.
            if("0.FALNF".equals(responseSRO.getCode())) {
                if (FocusLocationDataManagementService.shouldPostProcessResultToClient(context, responseSRO.getReadTime())) {
                    try {
                        currReq.setIsServed(true);
                        currReq.save();
                        new FocusInternalBroadcast(context)
                                .setRequestId(currReq.getRequestId())
                                .sendLocationBroadcast();
                    } catch (CoreStorageObjectSaveException e) {
                        if (BaseContextUtils.isDebuggable()) {
                            e.printStackTrace();
                        }
                    }
                }
                return;
            }
            List<FALocationObjectCache> locationCacheList = null;
            try {
                // Reads the stored cache list with the arguments 0 and 1000; a read failure leaves
                // the list null, which is handled as empty below.
                locationCacheList = DataHelper.getInstance().getAll(FALocationObjectCache.class, 0, 1000);
            } catch (CoreStorageUnknownClassException|CoreStorageReadException|CoreStorageInitializationException e) {
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }
            // With an empty cache a new entry is saved straight away without lookup or cleanup; if
            // that save fails, the served request and broadcast are skipped too.
            if (CollectionUtils.isEmpty(locationCacheList)) {
                try {
                    new FALocationObjectCache().setScanTime(responseSRO.getReadTime()).setFaLocation(responseSRO.getLocation())
                            .setLastUpdatedAt(ServerDate.getInstance(context).getDate())
                            .setLocationKey(responseSRO.getLocationKey())
                            .save();
                    if (FocusLocationDataManagementService.shouldPostProcessResultToClient(context, responseSRO.getReadTime())) {
                        currReq.setIsServed(true)
                                .save();
                        new FocusInternalBroadcast(context)
                                .setRequestId(currReq.getRequestId())
                                .sendLocationBroadcast();
                    }
                } catch(CoreStorageObjectSaveException e) {
                    if (BaseContextUtils.isDebuggable()) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Cleanup runs on the list read above before the entry for this key is read back.
                LocationUtils.performCacheCleanUp(context, locationCacheList);
                FALocationObjectCache locationObjCache = null;
                try {
                    locationObjCache = DataHelper.getInstance().get(FALocationObjectCache.class, responseSRO.getLocationKey());
                } catch(SerializationException|CoreStorageUnknownClassException|CoreStorageReadException|CoreStorageInitializationException e) {
                    if (BaseContextUtils.isDebuggable()) {
                        e.printStackTrace();
                    }
                }
                // A missing entry is created for the key; an existing one keeps its key and gets
                // the new location, scan time and update time.
                if (locationObjCache == null) {
                    locationObjCache = new FALocationObjectCache().setLocationKey(responseSRO.getLocationKey()).
                            setScanTime(responseSRO.getReadTime())
                            .setLastUpdatedAt(ServerDate.getInstance(context).getDate())
                            .setFaLocation(responseSRO.getLocation());
                } else {
                    locationObjCache.setFaLocation(responseSRO.getLocation())
                            .setLastUpdatedAt(ServerDate.getInstance(context).getDate())
                            .setScanTime(responseSRO.getReadTime());
                }
                try {
                    locationObjCache.save();
                    // The served request is saved and the broadcast sent only after the cache save
                    // succeeds, since a save failure jumps to the catch.
                    if (FocusLocationDataManagementService.shouldPostProcessResultToClient(context, responseSRO.getReadTime())) {
                        currReq.setIsServed(true)
                                .save();
                        new FocusInternalBroadcast(context)
                                .setRequestId(currReq.getRequestId())
                                .sendLocationBroadcast();
                    }
                } catch(CoreStorageObjectSaveException e) {
                    if (BaseContextUtils.isDebuggable()) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected boolean shouldAllowMultipleSyncRequests() {
            return true;
        }

        @Override
        protected boolean shouldPostProcessRequest() {
            return true;
        }

        /**
         * Returns null for a request with no predict entries; with more than one, which entry
         * comes first depends on the set's iteration order.
         */
        private PredictLocationRequestSRO getCurrentPredictLocationRequest(BatchPredictLocationRequest request) {
            if (!CollectionUtils.isEmpty(request.getPredictRequests())) {
                List<PredictLocationRequestSRO> requestSROs = new ArrayList<PredictLocationRequestSRO>(request.getPredictRequests());
                return requestSROs.get(0);
            }
            return null;
        }

        /**
         * Matches request IDs ignoring case and skips matching entries with no GPS reading,
         * returning null when none fits.
         */
        private com.zennoza.android.sdk.androidbase.common.gps.GPSReading getRequestGPSReading(String requestId) {
            if (!CollectionUtils.isEmpty(this.getApiRequestObject().getPredictRequests())) {
                for (PredictLocationRequestSRO sro : this.getApiRequestObject().getPredictRequests()) {
                    if (requestId.equalsIgnoreCase(sro.getRequestId()) && sro.getGpsReading() != null) {
                        return sro.getGpsReading();
                    }
                }
            }
            return null;
        }
    }
}

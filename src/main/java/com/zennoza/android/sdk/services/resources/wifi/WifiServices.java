package com.zennoza.android.sdk.services.resources.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.CollectionUtils;
import com.zennoza.android.sdk.common.internal.utils.PackageUtils;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.exceptions.CoreStorageInitializationException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageUnknownClassException;
import com.zennoza.android.sdk.data.utils.ServerDate;
import com.zennoza.android.sdk.services.buffer.WifiScan;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one process-wide Wi-Fi service shared by all callers.
 */
public class WifiServices {

    /**
     * Read and replaced only under the class lock of the synchronized getter.
     */
    private static WifiService wifiService;

    // get the shared Wi-Fi service, creating it on first use or for a new application context
    public static synchronized IWifiService getWifiService(Context applicationContext) {
        // Compared by identity, so any other Context object replaces the shared service.
        if (wifiService == null || wifiService.applicationContext != applicationContext) {
            wifiService = new WifiService(applicationContext);
        }
        return wifiService;
    }

    /**
     * Asks the system for a scan and waits for its results, which FocusSdkReceiver stores as a
     * WifiScan when the system announces them. Must not run on the main thread.
     */
    private static class WifiService implements IWifiService {

        /**
         * How often the stored scan is checked while waiting.
         */
        private static final long POLL_INTERVAL_IN_MILLIS = 250;

        private final Context applicationContext;

        WifiService(Context applicationContext) {
            this.applicationContext = applicationContext;
        }

        /**
         * Returns the access points of a scan finished after this call started, waiting at most
         * the timeout for it. When none arrives in time (or the system refuses to scan), the
         * latest results the system holds, else the latest stored scan, are returned. Null when
         * there is no access point to report or the location permission is missing.
         */
        @Override
        public synchronized WifiReading getReading(long timeOutInMillis) {

            // Scan results need the location permission from Android M onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PackageUtils.isLocationPermissionsAvailable(applicationContext)) {
                return null;
            }

            WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return null;
            }

            // Stored scans carry the server-corrected date, so the request time uses it too.
            long requestTime = ServerDate.getInstance(applicationContext).getTime();

            // Stays false when startScan throws, which skips the wait and goes straight to the
            // system results.
            boolean scanStarted = false;
            try {
                // Refused when Wi-Fi scanning is off or throttled; no new results come then.
                scanStarted = wifiManager.startScan();
            } catch (RuntimeException e) {
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }

            if (scanStarted) {
                // The wait is bounded by counting polls rather than reading a clock.
                long polls = Math.max(0, timeOutInMillis) / POLL_INTERVAL_IN_MILLIS;
                // The store is read before each sleep, so a scan already stored after the request
                // time returns at once.
                for (long poll = 0; ; poll++) {
                    WifiScan wifiScan = getLatestStoredScan();
                    // Compared with the server-corrected request time; an older stored scan never
                    // ends the wait.
                    if (wifiScan != null && wifiScan.getScanTime() != null
                            && wifiScan.getScanTime().getTime() >= requestTime) {
                        // A fresh scan with no access points ends the wait and falls through to
                        // the system results.
                        if (!CollectionUtils.isEmpty(wifiScan.getAccessPoints())) {
                            return new WifiReading(new ArrayList<AccessPoint>(wifiScan.getAccessPoints()));
                        }
                        break;
                    }
                    if (poll >= polls) {
                        break;
                    }
                    try {
                        Thread.sleep(POLL_INTERVAL_IN_MILLIS);
                    } catch (InterruptedException e) {
                        // Keeps the interrupt flag set for the caller and stops waiting; the
                        // system results are still tried.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }

            // Fallback: the latest results the system holds.
            List<ScanResult> scanResults = null;
            try {
                scanResults = wifiManager.getScanResults();
            } catch (RuntimeException e) {
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }
            if (!CollectionUtils.isEmpty(scanResults)) {
                // Reuses WifiScan's conversion with a null scan time, so both paths report access
                // points built the same way.
                List<AccessPoint> accessPoints = new WifiScan(scanResults, null).getAccessPoints();
                if (!accessPoints.isEmpty()) {
                    return new WifiReading(accessPoints);
                }
            }

            return null;
        }

        /**
         * @return the stored scan, or null when there is none or storage fails.
         */
        private WifiScan getLatestStoredScan() {
            try {
                // Initializing here lets a reading use storage even when nothing has opened it
                // yet.
                if (!DataHelper.isInitialized()) {
                    DataHelper.initialize(applicationContext);
                }
                // Offset 0 and limit 1: only the first stored scan is read.
                List<WifiScan> wifiScans = DataHelper.getInstance().getAll(WifiScan.class, 0, 1);
                if (!CollectionUtils.isEmpty(wifiScans)) {
                    return wifiScans.get(0);
                }
            } catch (CoreStorageInitializationException | CoreStorageReadException | CoreStorageUnknownClassException exception) {
                if (BaseContextUtils.isDebuggable()) {
                    exception.printStackTrace();
                }
            }
            return null;
        }
    }
}

/*
 * Routes system broadcasts for the SDK. Connectivity changes go to SyncReceiver, Wi-Fi scan
 * results are saved as a WifiScan, and boot completion goes to FocusSdkBootReceiver. Clock changes
 * either store the device time or re-derive the server time. Every action except connectivity is
 * first gated on the SDK state being ALL_OK and the client service level not being DISABLED. A
 * partial wake lock kept in a field covers the longer branches and is released in the finally
 * block.
 */
package com.zennoza.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.zennoza.android.sdk.common.configuration.ClientServiceLevel;
import com.zennoza.android.sdk.common.internal.state.FocusSdkState;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.CollectionUtils;
import com.zennoza.android.sdk.common.internal.utils.NetworkUtils;
import com.zennoza.android.sdk.common.internal.utils.StateUtils;
import com.zennoza.android.sdk.communications.sync.SyncReceiver;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.exceptions.CoreStorageInitializationException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageUnknownClassException;
import com.zennoza.android.sdk.data.utils.ServerDate;
import com.zennoza.android.sdk.data.utils.ServerTime;
import com.zennoza.android.sdk.services.buffer.WifiScan;
import com.zennoza.android.sdk.services.configurations.ClientConfiguration;
import com.zennoza.android.sdk.services.impl.FocusCommonsService;
import com.zennoza.android.sdk.services.impl.FocusServices;

import java.util.Date;
import java.util.List;

public class FocusSdkReceiver extends BroadcastReceiver {

    /**
     * Created lazily on first need and kept for this receiver instance; within one onReceive call
     * it is acquired in the switch and released in the finally block.
     */
    private PowerManager.WakeLock lock;

    public void onReceive(Context context, Intent intent) {

        if (context != null) {
            // Refreshes the application context held by FocusSdk, so instance methods there use
            // this receiver's application.
            FocusSdk.setContext(context);
        }

        // Connectivity broadcasts bypass the gate, so sync handling runs even when the SDK is not
        // ALL_OK or the client is disabled.
        if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            try {

                if(!FocusSdkState.ALL_OK.equals(StateUtils.getSdkState(context))
                        || ClientServiceLevel.DISABLED.equals(ClientConfiguration.getConfiguration(context).getClientServiceLevel())){
                    return;
                }

            } catch (CoreStorageReadException ignore) {
                // A failure while checking the gate does not return, so the broadcast still
                // reaches the switch below.
                if(BaseContextUtils.isDebuggable()) {
                    ignore.printStackTrace();
                }
            } catch(Throwable throwable){
                if(BaseContextUtils.isDebuggable()) {
                    throwable.printStackTrace();
                }
            }
        }

        try {
            switch (intent.getAction()) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // Keeps the CPU awake while SyncReceiver handles the change within this call.
                    acquireWakeLock(context);
                    SyncReceiver.getInstance().onReceive(context, intent, FocusSdkService.class);
                    break;

                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    // The scan is stamped with the ServerDate time rather than the raw device
                    // clock.
                    WifiScan wifiScan = new WifiScan(scanResults,ServerDate.getInstance(context).getDate());
                    wifiScan.save();
                    break;

                case Intent.ACTION_BOOT_COMPLETED:
                    acquireWakeLock(context);
                    FocusSdkBootReceiver.getInstance().onReceive(context, intent, FocusSdkService.class);
                    break;

                case Intent.ACTION_TIME_CHANGED:
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // With automatic time on, the device clock is stored as server time
                        // directly and no wake lock is taken.
                        if(Settings.Global.getInt(context.getContentResolver(),Settings.Global.AUTO_TIME, 0) != 0) {
                            FocusCommonsService.updateServerTime(new Date(System.currentTimeMillis()), context);
                        } else {
                            acquireWakeLock(context);
                            // Without a network the stored server time is advanced locally; with
                            // one, only the configuration refresh below runs.
                            if(!NetworkUtils.isNetworkAvailable(context)) {
                               updateServerTime(context);
                            }
                            // Runs on every manual-time change, whatever the network state.
                            FocusServices.getInstance().updateDeviceConfiguration(context,FocusSdkService.class, true);
                        }
                    } else {
                        if(Settings.System.getInt(context.getContentResolver(),"auto_time",0) != 0){
                            FocusCommonsService.updateServerTime(new Date(),context);
                        } else {
                            acquireWakeLock(context);
                            if(!NetworkUtils.isNetworkAvailable(context)) {
                                updateServerTime(context);
                            }
                            FocusServices.getInstance().updateDeviceConfiguration(context,FocusSdkService.class, true);
                        }
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception ignore) {
            if(BaseContextUtils.isDebuggable()) {
                ignore.printStackTrace();
            }
        }
        finally {
            // isHeld is checked because some branches, such as Wi-Fi scans, never acquire the
            // lock; release errors are swallowed.
            if (lock != null && lock.isHeld()) {
                try{
                    lock.release();
                }catch (RuntimeException ignore){
                    if(BaseContextUtils.isDebuggable()) {
                        ignore.printStackTrace();
                    }
                }

            }
        }
    }

    private void acquireWakeLock(Context context) {
        if (lock == null) {
            PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            this.lock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName() + ":ALock");
            // Not reference counted, so one release frees the lock however many acquire calls
            // preceded it.
            this.lock.setReferenceCounted(false);
        }

        // Acquired without a timeout, so the finally block in onReceive is what releases it.
        this.lock.acquire();
    }

    private void updateServerTime(Context context) {

        try {

            // Initialises storage on every call, unlike FocusSdkBootReceiver, which checks
            // DataHelper.isInitialized first.
            DataHelper.initialize(context);
            List<ServerTime> stList = DataHelper.getInstance().getAll(ServerTime.class, 0, 1);


            // Nothing is updated when no record exists or the first entry is null.
            if (!CollectionUtils.isEmpty(stList) && stList.get(0) != null) {

                ServerTime st = stList.get(0);
                // Advance the stored server time by the elapsed time since it was recorded
                Date serverTime = new Date(st.getServerTime().getTime() + (SystemClock.elapsedRealtime() - st.getElapsedTime()));
                // Example: a server time of 5,000,000 ms recorded at elapsed realtime 10,000
                // becomes 5,060,000 when elapsed realtime is now 70,000; elapsed realtime does not
                // move when the wall clock is changed.
                FocusCommonsService.updateServerTime(serverTime, context);
            }

        } catch (CoreStorageUnknownClassException | CoreStorageReadException | CoreStorageInitializationException exception) {
            if(BaseContextUtils.isDebuggable()) {
                exception.printStackTrace();
            }
        }
    }
}

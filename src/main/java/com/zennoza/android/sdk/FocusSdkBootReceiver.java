/*
 * Handles device boot for the SDK. It loads the stored ServerTime record, works out a server time
 * to adopt and stores it through FocusCommonsService, then restarts the schedulers with
 * FocusSdkService. When the device clock is set by hand, it also asks FocusServices to refresh the
 * device configuration.
 */
package com.zennoza.android.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.zennoza.android.sdk.common.internal.communications.AbstractInternalBroadcastReceiver;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.CollectionUtils;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.exceptions.CoreStorageInitializationException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageUnknownClassException;
import com.zennoza.android.sdk.data.utils.ServerTime;
import com.zennoza.android.sdk.scheduler.SchedulerManager;
import com.zennoza.android.sdk.services.impl.FocusCommonsService;
import com.zennoza.android.sdk.services.impl.FocusServices;

import java.util.Date;
import java.util.List;

public class FocusSdkBootReceiver extends AbstractInternalBroadcastReceiver {

    private static final String TAG = "FocusSdkBootReceiver";

    /**
     * Private, so the only instance is the one SingletonHolder creates and getInstance returns.
     */
    private FocusSdkBootReceiver() {
    }

    public static class SingletonHolder {
        private static final FocusSdkBootReceiver bootReceiver = new FocusSdkBootReceiver();
    }

    public static FocusSdkBootReceiver getInstance() {
        return SingletonHolder.bootReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent, Class<? extends IntentService> centerService) {

        // Stays null if storage cannot be read; the rest of onReceive only runs when
        // CollectionUtils reports the list as non-empty.
        List<ServerTime> stList = null;

        try {

            if(!DataHelper.isInitialized()) {
                DataHelper.initialize(context.getApplicationContext());
            }
            stList = DataHelper.getInstance().getAll(ServerTime.class, 0, 1);

        } catch (CoreStorageInitializationException | CoreStorageReadException | CoreStorageUnknownClassException exception) {
            // Storage failures are swallowed and printed only in debuggable builds, so a boot
            // without readable data skips both the time and scheduler steps.
            if(BaseContextUtils.isDebuggable()) {
                exception.printStackTrace();
            }
        }

        // Starts as the device clock and is replaced only when automatic time is off, so with
        // network time on the device clock is stored as server time.
        Date serverTime = new Date();

        if (!CollectionUtils.isEmpty(stList)) {

            ServerTime st = stList.get(0);
            long currentDelta = 0;
            boolean update = false;
            // With automatic time off, derive the server time from the stored server time and device delta
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 0) {
                    update = true;
                    currentDelta = st.getServerTime().getTime() - System.currentTimeMillis();
                    // Example: stored server time 1,000,000 ms, stored device delta 200 and device
                    // clock 999,500 give currentDelta 500, so the new server time is 1,000,000 +
                    // |500 - 200| = 1,000,300.
                    serverTime.setTime(st.getServerTime().getTime() + Math.abs(currentDelta - st.getDeviceTimeDelta()));
                }
            } else {
                if (Settings.System.getInt(context.getContentResolver(), "auto_time", 0) == 0) {
                    update = true;
                    currentDelta = st.getServerTime().getTime() - System.currentTimeMillis();
                    serverTime.setTime(st.getServerTime().getTime() + Math.abs(currentDelta - st.getDeviceTimeDelta()));
                }
            }

            FocusCommonsService.updateServerTime(serverTime, context);

            // Runs whenever a stored record exists, whether or not the time was recomputed.
            SchedulerManager.getInstance().bootSchedulers(context.getApplicationContext(), FocusSdkService.class);

            // update is set only in the manual-time branches, so the configuration refresh follows
            // a boot with a hand-set clock.
            if(update){
                FocusServices.getInstance().updateDeviceConfiguration(context,FocusSdkService.class, true);
            }
        }
    }
}

package com.zennoza.android.sdk.services.schedulers;

import android.content.Context;

import com.zennoza.android.sdk.FocusSdkService;
import com.zennoza.android.sdk.scheduler.AbstractFocusScheduler;
import com.zennoza.android.sdk.scheduler.ISchedulerSettingDataProvider;
import com.zennoza.android.sdk.scheduler.annotations.FocusScheduler;
import com.zennoza.android.sdk.services.impl.FocusServices;

/**
 * Keep-alive cadence: every period (6 hours) it sends the device configuration to the server,
 * whose response refreshes the server time and the configurations.
 */
@FocusScheduler(initialDuration = 360)
public class UpdateDeviceInfoScheduler extends AbstractFocusScheduler {

    public UpdateDeviceInfoScheduler() {
    }

    /**
     * The 360 in the annotation is minutes, so 6 hours. The arguments are not read, and
     * FocusSdkService is the service the request runs in.
     */
    @Override
    public void start(Context applicationContext,
                      Class<? extends AbstractFocusScheduler> schedulerClass,
                      ISchedulerSettingDataProvider schedulerSettingDataProvider) {
        // The two-argument form does not re-boot the schedulers, which must not happen from
        // inside a schedule cycle; the request runs in the SDK service.
        FocusServices.getInstance().updateDeviceConfiguration(applicationContext, FocusSdkService.class);
    }
}

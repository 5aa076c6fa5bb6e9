package com.zennoza.android.sdk.services.schedulers;

import android.content.Context;

import com.zennoza.android.sdk.base.model.ScanMode;
import com.zennoza.android.sdk.consensus.LocationProviderManager;
import com.zennoza.android.sdk.scheduler.AbstractFocusScheduler;
import com.zennoza.android.sdk.scheduler.ISchedulerSettingDataProvider;
import com.zennoza.android.sdk.scheduler.annotations.FocusScheduler;

/**
 * Background location tracking: every period it asks for a location prediction in TRACKING mode.
 * The annotation's period (15 minutes) is the default tracking period used when neither the
 * user nor the client configuration sets one.
 */
@FocusScheduler(initialDuration = 15)
public class PredictLocationScheduler extends AbstractFocusScheduler {

    public PredictLocationScheduler() {
    }

    /**
     * Neither the scheduler class nor the setting provider is read, so the period comes from the
     * scheduling side or the annotation's 15-minute default.
     */
    @Override
    public void start(Context applicationContext,
                      Class<? extends AbstractFocusScheduler> schedulerClass,
                      ISchedulerSettingDataProvider schedulerSettingDataProvider) {
        // Goes through the provider election and the service-level gating; the scan itself runs
        // in the SDK service, so this returns quickly.
        LocationProviderManager.processPredictLocationRequest(applicationContext, ScanMode.TRACKING, null);
    }
}

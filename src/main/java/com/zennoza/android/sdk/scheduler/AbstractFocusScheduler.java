package com.zennoza.android.sdk.scheduler;

import android.content.Context;

import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.scheduler.exceptions.FocusSchedulerExecutionException;

/**
 * Base class of the periodic jobs run by {@link SchedulerManager}. Subclasses live in a package
 * listed in {@link Settings#packageNamesToScan}, carry the
 * {@link com.zennoza.android.sdk.scheduler.annotations.FocusScheduler} annotation and have a public
 * no-argument constructor, because a fresh instance is created for every run.
 */
public abstract class AbstractFocusScheduler {

    /**
     * Runs the scheduler's job once. The whole schedule cycle is bounded in time, so the job must
     * be short or hand its work off (for example to the SDK service).
     *
     * @param applicationContext the application context.
     * @param schedulerClass the class this instance was created from.
     * @param schedulerSettingDataProvider gives access to the scheduling state, for example to
     *                                     report a new time period.
     * @throws Exception any failure; it is passed to {@link #onFail(FocusSchedulerExecutionException)}.
     */
    public abstract void start(Context applicationContext,
                               Class<? extends AbstractFocusScheduler> schedulerClass,
                               ISchedulerSettingDataProvider schedulerSettingDataProvider) throws Exception;

    /**
     * Called when {@link #start(Context, Class, ISchedulerSettingDataProvider)} throws. It must not
     * throw itself; the default only prints the failure in debuggable builds.
     *
     * @param exception wraps the failure thrown by start.
     */
    public void onFail(FocusSchedulerExecutionException exception) {
        // A null exception is tolerated, so the default handler never throws. Release builds drop
        // the failure silently; a subclass that needs the failure recorded must override this.
        if (BaseContextUtils.isDebuggable() && exception != null) {
            // Prints the wrapper; its cause is the original failure thrown by start.
            exception.printStackTrace();
        }
    }
}

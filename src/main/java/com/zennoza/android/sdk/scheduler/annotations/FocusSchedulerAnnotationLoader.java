package com.zennoza.android.sdk.scheduler.annotations;

import com.zennoza.android.sdk.scheduler.Settings;

/**
 * Reads the values of a {@link FocusScheduler} annotation.
 */
public class FocusSchedulerAnnotationLoader {

    private static final long MILLIS_PER_MINUTE = 60000L;

    private FocusSchedulerAnnotationLoader() {
    }

    /**
     * @param annotation the scheduler's annotation.
     * @return the initial period in milliseconds: the annotation's time units times
     * {@link Settings#TIME_UNIT_IN_MINUTES} minutes. Never less than one time unit, because a
     * stored period of zero would break the schedule arithmetic.
     */
    public static long getInitialScheduleDuration(FocusScheduler annotation) {
        // A zero or negative value is raised to one unit. With a unit of 15 minutes, 3 units give
        // 3 * 15 * 60000 = 2,700,000 ms.
        long timeUnits = Math.max(1L, annotation.initialDuration());
        return timeUnits * Settings.TIME_UNIT_IN_MINUTES * MILLIS_PER_MINUTE;
    }
}

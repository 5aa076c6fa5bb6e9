package com.zennoza.android.sdk.scheduler.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a scheduler class to be found and scheduled by the SchedulerManager.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FocusScheduler {

    /**
     * The initial period between two runs, in SDK time units
     * ({@link com.zennoza.android.sdk.scheduler.Settings#TIME_UNIT_IN_MINUTES} minutes each).
     * Read through {@link FocusSchedulerAnnotationLoader#getInitialScheduleDuration(FocusScheduler)}.
     */
    long initialDuration();
}

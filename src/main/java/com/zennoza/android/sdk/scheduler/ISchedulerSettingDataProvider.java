package com.zennoza.android.sdk.scheduler;

/**
 * Gives a running scheduler access to the scheduling state kept by {@link SchedulerManager}.
 */
public interface ISchedulerSettingDataProvider {

    /**
     * Records a new time period for a scheduler, saves it and re-registers the wake-up alarm.
     * Only call it for a scheduler that has a stored setting.
     *
     * @param schedulerClassName fully qualified name of the scheduler class.
     * @param timePeriod the new time period in milliseconds.
     */
    void checkSchedulerTimePeriod(String schedulerClassName, long timePeriod);

    /**
     * Registers the alarm for the next scheduler wake-up from the stored settings.
     */
    void setNextScheduleAlarm();
}

package com.zennoza.android.sdk.scheduler.config;

import com.zennoza.android.sdk.data.annotations.FocusDataObject;
import com.zennoza.android.sdk.data.annotations.Ignore;
import com.zennoza.android.sdk.data.annotations.PrimaryKey;
import com.zennoza.android.sdk.data.core.CoreStorageObject;

import io.protostuff.Tag;

/**
 * Stored period of one scheduler, keyed by the scheduler's class name, so saving a setting for a
 * class replaces the earlier one.
 */
@FocusDataObject(database = "private")
public class SchedulerSetting extends CoreStorageObject {

    /**
     * The constant is kept out of the stored fields. The tags from 200 up identify the fields in
     * stored data, so they must not be renumbered.
     */
    @Ignore
    private final static long serialVersionUID = -6542519723860164437L;

    /**
     * Fully qualified name of the scheduler class.
     */
    @Tag(200)
    @PrimaryKey
    private String schedulerClassName;

    /**
     * Period between two runs, in milliseconds.
     */
    @Tag(201)
    private long schedulerTimePeriod;

    /**
     * Server time in milliseconds at which the period was set; the runs are phased from it.
     */
    @Tag(202)
    private long timeAtWhichScheduleTimePeriodWasSet;

    /**
     * Fields stay null or zero until set.
     */
    public SchedulerSetting() {
    }

    public String getSchedulerClassName() {
        return schedulerClassName;
    }

    public SchedulerSetting setSchedulerClassName(String schedulerClassName) {
        this.schedulerClassName = schedulerClassName;
        return this;
    }

    public long getSchedulerTimePeriod() {
        return schedulerTimePeriod;
    }

    /**
     * A period of zero breaks the schedule arithmetic; the annotation loader never produces one,
     * so values set here should keep that rule.
     */
    public SchedulerSetting setSchedulerTimePeriod(long schedulerTimePeriod) {
        this.schedulerTimePeriod = schedulerTimePeriod;
        return this;
    }

    public long getTimeAtWhichScheduleTimePeriodWasSet() {
        return timeAtWhichScheduleTimePeriodWasSet;
    }

    /**
     * Server time, not device time, so the phase of the runs does not move with the device clock.
     */
    public SchedulerSetting setTimeAtWhichScheduleTimePeriodWasSet(long timeAtWhichScheduleTimePeriodWasSet) {
        this.timeAtWhichScheduleTimePeriodWasSet = timeAtWhichScheduleTimePeriodWasSet;
        return this;
    }

    @Override
    public String toString() {
        return "SchedulerSetting{" +
                "schedulerClassName='" + schedulerClassName + '\'' +
                ", schedulerTimePeriod=" + schedulerTimePeriod +
                ", timeAtWhichScheduleTimePeriodWasSet=" + timeAtWhichScheduleTimePeriodWasSet +
                '}';
    }
}

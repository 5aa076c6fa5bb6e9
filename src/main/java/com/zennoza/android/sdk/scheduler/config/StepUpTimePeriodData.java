/*
 * Stores, for one scheduler class, the server time in milliseconds at which the step-up of its
 * period began. The class name is the primary key, so there is one record per scheduler. The
 * setters return the object itself, so a record can be built in one chain before it is saved.
 */
package com.zennoza.android.sdk.scheduler.config;

import com.zennoza.android.sdk.data.annotations.FocusDataObject;
import com.zennoza.android.sdk.data.annotations.Ignore;
import com.zennoza.android.sdk.data.annotations.PrimaryKey;
import com.zennoza.android.sdk.data.core.CoreStorageObject;

import io.protostuff.Tag;

/**
 * Records when the step-up of a scheduler's period started.
 */
@FocusDataObject(database = "private")
public class StepUpTimePeriodData extends CoreStorageObject {

    @Ignore
    private final static long serialVersionUID = 4417306392518725170L;

    /**
     * Fully qualified name of the scheduler class being stepped up.
     */
    @Tag(200)
    @PrimaryKey
    private String schedulerClassName;

    /**
     * Server time in milliseconds at which the step-up started.
     */
    @Tag(201)
    private long startedAt;

    /**
     * Leaves the name null and startedAt at 0 until the setters fill them.
     */
    public StepUpTimePeriodData() {
    }

    public String getSchedulerClassName() {
        return schedulerClassName;
    }

    /**
     * Returns this, so calls chain, for example new
     * StepUpTimePeriodData().setSchedulerClassName(name).setStartedAt(now).
     */
    public StepUpTimePeriodData setSchedulerClassName(String schedulerClassName) {
        this.schedulerClassName = schedulerClassName;
        return this;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public StepUpTimePeriodData setStartedAt(long startedAt) {
        this.startedAt = startedAt;
        return this;
    }

    /**
     * Prints both stored fields, which helps when checking what was saved for a scheduler.
     */
    @Override
    public String toString() {
        return "StepUpTimePeriodData{" +
                "schedulerClassName='" + schedulerClassName + '\'' +
                ", startedAt=" + startedAt +
                '}';
    }
}

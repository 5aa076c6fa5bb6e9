/*
 * Persistent record of how long to wait before the next tracking run for a location key, with the
 * scan time and creation time it belongs to. FocusInternalBroadcast also carries it as an Intent
 * extra and reads it back with getSerializableExtra.
 */
package com.zennoza.android.sdk.services.consensus;

import com.zennoza.android.sdk.data.annotations.FocusDataObject;
import com.zennoza.android.sdk.data.annotations.Ignore;
import com.zennoza.android.sdk.data.annotations.PrimaryKey;
import com.zennoza.android.sdk.data.core.CoreStorageObject;

import io.protostuff.Tag;

import java.util.Date;

@FocusDataObject(database = "private", tableName = "FocusSchedulerDuration")
public class NextScheduleDuration extends CoreStorageObject {

    @Ignore
    private static final long serialVersionUID = 283870254813151664L;

    /**
     * Tags 200 to 203 are protostuff field numbers. They must stay unchanged so that stored or
     * broadcast data still maps to these fields.
     */
    @Tag(200)
    @PrimaryKey
    private String locationKey;

    /**
     * Measured in milliseconds. A primitive long, so it reads 0 when never set rather than null.
     */
    @Tag(201)
    private long   nextTrackDurationInMillis;

    @Tag(202)
    private Date scanTime;

    @Tag(203)
    private Date createdAt;

    public NextScheduleDuration() {
    }

    public long getNextTrackDurationInMillis() {
        return nextTrackDurationInMillis;
    }

    public NextScheduleDuration setNextTrackDurationInMillis(long nextTrackDurationInMillis) {
        this.nextTrackDurationInMillis = nextTrackDurationInMillis;
        return this;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public NextScheduleDuration setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public String getLocationKey() {
        return locationKey;
    }

    public NextScheduleDuration setLocationKey(String locationKey) {
        this.locationKey = locationKey;
        return this;
    }

    public Date getScanTime() {
        return scanTime;
    }

    public NextScheduleDuration setScanTime(Date scanTime) {
        this.scanTime = scanTime;
        return this;
    }
}

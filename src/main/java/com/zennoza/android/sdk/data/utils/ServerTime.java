package com.zennoza.android.sdk.data.utils;

import com.zennoza.android.sdk.data.annotations.FocusDataObject;
import com.zennoza.android.sdk.data.annotations.Ignore;
import com.zennoza.android.sdk.data.core.CoreStorageObject;

import io.protostuff.Tag;

import java.util.Date;

/**
 * The last server time received, stored as the single row of its table (always replaced through
 * removeAndSave) and keyed by the inherited id.
 */
@FocusDataObject
public class ServerTime extends CoreStorageObject {

    /**
     * Marked so the storage expects no getter and setter for it.
     */
    @Ignore
    private static final long serialVersionUID = 5349075628135526447L;

    /** The server time when this was recorded. */
    @Tag(200)
    private Date serverTime;

    /** SystemClock.elapsedRealtime() when this was recorded. */
    @Tag(201)
    private long elapsedTime;

    /** Server time minus device time in milliseconds when this was recorded. */
    @Tag(202)
    private long deviceTimeDelta;

    public ServerTime() {
    }

    public Date getServerTime() {
        return serverTime;
    }

    /**
     * ServerDate skips a stored row whose server time is null.
     */
    public void setServerTime(Date serverTime) {
        this.serverTime = serverTime;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * Must come from SystemClock.elapsedRealtime(); ServerDate compares it with the current value
     * to detect a reboot.
     */
    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public long getDeviceTimeDelta() {
        return deviceTimeDelta;
    }

    /**
     * ServerDate does not read this value; it rebuilds the delta from the other two fields.
     */
    public void setDeviceTimeDelta(long deviceTimeDelta) {
        this.deviceTimeDelta = deviceTimeDelta;
    }
}

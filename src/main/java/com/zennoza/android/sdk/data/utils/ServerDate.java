package com.zennoza.android.sdk.data.utils;

import android.content.Context;

import java.util.Date;

/**
 * The current time as the server sees it: the device clock corrected by the delta (server time
 * minus device time) taken at the last {@link #initServerDate(Date)}. Until then it is the device
 * clock. Times are milliseconds since the epoch.
 *
 * <p>It never reads storage, so it may be used inside database transactions; the stored
 * {@link ServerTime} is written and loaded by its callers.
 */
public class ServerDate {

    /** Server time minus device time, in milliseconds. */
    private volatile long deviceTimeDelta;

    private ServerDate() {
    }

    /**
     * @param context unused, may be null
     * @return the single instance
     */
    public static ServerDate getInstance(Context context) {
        return SingletonHolder.instance;
    }

    /**
     * Takes the delta between the given server time and the device clock now.
     *
     * @param serverTime the current server time; null is ignored
     */
    public void initServerDate(Date serverTime) {
        if (serverTime == null) {
            return;
        }

        this.deviceTimeDelta = serverTime.getTime() - System.currentTimeMillis();
    }

    /**
     * @return the current server time in milliseconds since the epoch
     */
    public long getTime() {
        return System.currentTimeMillis() + deviceTimeDelta;
    }

    /**
     * @return the current server time
     */
    public Date getDate() {
        return new Date(getTime());
    }

    private static class SingletonHolder {
        final static ServerDate instance = new ServerDate();
    }
}

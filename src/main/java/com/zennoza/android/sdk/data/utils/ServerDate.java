package com.zennoza.android.sdk.data.utils;

import android.content.Context;
import android.os.SystemClock;

import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.CollectionUtils;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.exceptions.CoreStorageException;

import java.util.Date;
import java.util.List;

/**
 * The current time as the server sees it: the device clock corrected by the delta (server time
 * minus device time) taken at the last {@link #initServerDate(Date)}. Times are milliseconds since
 * the epoch.
 *
 * <p>In a new process the first call with a context rebuilds the delta from the stored
 * {@link ServerTime} and the elapsed time since it was stored, unless the device has rebooted
 * since (the boot receiver restores it then); until then it is the device clock. A call with a
 * null context never reads storage, so it may be used inside database transactions.
 */
public class ServerDate {

    /** Server time minus device time, in milliseconds. */
    private volatile long deviceTimeDelta;

    /** Set once the delta has been taken from the server or from storage. */
    private volatile boolean loaded;

    private ServerDate() {
    }

    /**
     * @param context the context, or null to leave storage alone
     * @return the single instance
     */
    public static ServerDate getInstance(Context context) {
        // A holder class makes the instance lazily and thread-safely.
        ServerDate instance = SingletonHolder.instance;
        // Storage is read only with a context, before any delta is known, and after DataHelper is
        // initialized. Otherwise the device clock is used.
        if (context != null && !instance.loaded && DataHelper.isInitialized()) {
            instance.loadStoredServerTime();
        }
        return instance;
    }

    private synchronized void loadStoredServerTime() {
        // Checked again under the lock, because two threads can both pass the unlocked check in
        // getInstance().
        if (loaded) {
            return;
        }
        // Set before reading, so a failed or empty read is not retried in this process.
        loaded = true;
        try {
            List<ServerTime> stored = DataHelper.getInstance().getAll(ServerTime.class, 0, 1);
            if (!CollectionUtils.isEmpty(stored) && stored.get(0) != null && stored.get(0).getServerTime() != null
                    && stored.get(0).getElapsedTime() <= SystemClock.elapsedRealtime()) {
                ServerTime serverTime = stored.get(0);
                // Example: server time 1,000,000 stored at elapsed 5,000; now elapsed 65,000 and
                // device clock 1,030,000 give 1,000,000 + 65,000 − 5,000 − 1,030,000 = 30,000.
                this.deviceTimeDelta = serverTime.getServerTime().getTime() + SystemClock.elapsedRealtime()
                        - serverTime.getElapsedTime() - System.currentTimeMillis();
            }
        } catch (CoreStorageException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the delta from a server time just received; null is ignored.
     */
    public void initServerDate(Date serverTime) {
        if (serverTime == null) {
            return;
        }

        // A fresh server time overrides any stored delta and stops a later storage load.
        this.loaded = true;
        this.deviceTimeDelta = serverTime.getTime() - System.currentTimeMillis();
    }

    public long getTime() {
        // Example: a delta of -2,000 turns a device time of 10,000 into 8,000.
        return System.currentTimeMillis() + deviceTimeDelta;
    }

    public Date getDate() {
        return new Date(getTime());
    }

    private static class SingletonHolder {
        final static ServerDate instance = new ServerDate();
    }
}

/*
 * Converts the SDK's internal scan and location messages between a typed object and an Android
 * Intent. To send, the first constructor starts a message with this app's package as sender,
 * setters fill it in, and buildIntent or send writes every field into an Intent. To receive, the
 * Intent constructors parse the same extra keys back out. buildLocationIntent and
 * sendLocationBroadcast make a separate result Intent addressed only to this app. Both builders
 * store their Intent in broadcastIntent, so later builds write into whichever Intent was stored
 * last.
 */
package com.zennoza.android.sdk.services.consensus;

import android.content.Context;
import android.content.Intent;

import com.zennoza.android.sdk.base.model.ScanMode;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;

import java.util.Date;

public class FocusInternalBroadcast {

    /**
     * These extra keys are shared by buildIntent and the parsing constructor, so renaming one
     * breaks messages exchanged with code that still uses the old key.
     */
    private static final String SENDER_PACKAGE = "com.zennoza.intent.SENDER_PACKAGE";
    private static final String SCAN_MODE = "com.zennoza.intent.SCAN_MODE";
    private static final String SCAN_MODE_STRING = "scanMode_Str";
    /**
     * ACTION is an extra key, not the Intent's action. The action field travels inside the extras,
     * while the Intent's own action is fixed where the Intent is created.
     */
    private static final String ACTION = "com.zennoza.intent.action";

    private Intent broadcastIntent;
    private String sdkVersion;
    private String sender;
    private Context applicationContext;
    private ScanMode scanMode;
    private String scanMode_Str;
    private String targetPackage;
    private String action;
    private NextScheduleDuration nextScheduleDuration;
    private boolean serverAvailable;
    private String locationKey;
    private Date scanTime;
    private boolean shouldPostProcess;
    private String requestId;
    private String failureCause;
    private Double gpsLatitude;
    private Double gpsLongitude;
    private Double gpsAccuracy;

    public FocusInternalBroadcast(Context applicationContext) {
        this.applicationContext = applicationContext;
        this.sdkVersion = BaseContextUtils.getSdkVersion();
        this.sender = applicationContext.getPackageName();
        // The mode stays null here until setScanMode or setScanMode_Str is called. Until then
        // buildIntent sends a null mode in both extras.
        this.action = "com.zennoza.intent.action.FOCUS";
    }

    /**
     * Missing extras come back as null, and the two booleans as false. sdkVersion is this build's
     * own version, because the incoming SDK_VERSION extra is never read.
     */
    public FocusInternalBroadcast(Context applicationContext, Intent broadcastIntent) {
        this.applicationContext = applicationContext;
        this.sdkVersion = BaseContextUtils.getSdkVersion();
        this.broadcastIntent = broadcastIntent;
        this.sender = broadcastIntent.getStringExtra(SENDER_PACKAGE);
        this.action = broadcastIntent.getStringExtra(ACTION);

        // The string extra decides the mode unless it is null or empty. Only then is the
        // serialized enum used, and a missing enum falls back to TRACKING.
        String modeString = broadcastIntent.getStringExtra(SCAN_MODE_STRING);
        if (modeString != null && modeString.length() != 0) {
            setScanMode_Str(modeString);
        } else {
            ScanMode mode = (ScanMode) broadcastIntent.getSerializableExtra(SCAN_MODE);
            this.scanMode = mode == null ? ScanMode.TRACKING : mode;
            this.scanMode_Str = scanMode.toString();
        }

        this.nextScheduleDuration = (NextScheduleDuration) broadcastIntent.getSerializableExtra("com.zennoza.intent.extra.SCHEDULING_INFO");
        this.locationKey = broadcastIntent.getStringExtra("com.zennoza.intent.extra.LOCATION_KEY");
        this.scanTime = (Date) broadcastIntent.getSerializableExtra("com.zennoza.intent.extra.LOCATION_SCANTIME");
        this.serverAvailable = broadcastIntent.getBooleanExtra("com.zennoza.intent.extra.SERVER_SUCCESSFUL", false);
        this.shouldPostProcess = broadcastIntent.getBooleanExtra("com.zennoza.intent.extra.POST_PROCESS", false);
    }

    /**
     * A null target leaves both the field and the Intent's existing package unchanged.
     */
    public FocusInternalBroadcast(Context applicationContext, Intent broadcastIntent, String targetPackage) {
        this(applicationContext, broadcastIntent);
        if (targetPackage != null) {
            this.targetPackage = targetPackage;
            this.broadcastIntent.setPackage(targetPackage);
        }
    }

    /**
     * The given mode replaces whatever mode the Intent carried, with null again meaning TRACKING.
     */
    public FocusInternalBroadcast(Context applicationContext, Intent broadcastIntent, ScanMode scanMode) {
        this(applicationContext, broadcastIntent);
        this.scanMode = scanMode == null ? ScanMode.TRACKING : scanMode;
        this.scanMode_Str = this.scanMode.toString();
    }

    public String getScanMode_Str() {
        return scanMode_Str;
    }

    /**
     * Keeps both mode fields in step. Null or empty input becomes TRACKING's string. A name that
     * matches no constant makes valueOf throw, and then setScanMode resets both fields to
     * TRACKING. For example, "TRACKING" yields ScanMode.TRACKING, and an unknown name also ends
     * with TRACKING in both fields.
     */
    public FocusInternalBroadcast setScanMode_Str(String scanMode_Str) {
        this.scanMode_Str = (scanMode_Str == null || scanMode_Str.length() == 0) ? ScanMode.TRACKING.toString() : scanMode_Str;
        try {
            this.scanMode = ScanMode.valueOf(this.scanMode_Str);
        } catch (IllegalArgumentException e) {
            // A mode this build does not know, e.g. from another SDK version, is taken as tracking
            setScanMode(ScanMode.TRACKING);
        }
        return this;
    }

    /**
     * Not a plain getter. It runs buildIntent, so the stored Intent is created if needed and
     * overwritten with the current fields before it is returned.
     */
    public Intent getBroadcastIntent() {
        return buildIntent();
    }

    public FocusInternalBroadcast setBroadcastIntent(Intent broadcastIntent) {
        this.broadcastIntent = broadcastIntent;
        return this;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Takes no argument and only reloads the version from BaseContextUtils.
     */
    public FocusInternalBroadcast setSdkVersion() {
        this.sdkVersion = BaseContextUtils.getSdkVersion();
        return this;
    }

    public String getSender() {
        return sender;
    }

    public FocusInternalBroadcast setSender(String sender) {
        this.sender = sender;
        return this;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public FocusInternalBroadcast setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
        return this;
    }

    public ScanMode getScanMode() {
        return scanMode;
    }

    public FocusInternalBroadcast setScanMode(ScanMode scanMode) {
        this.scanMode = scanMode == null ? ScanMode.TRACKING : scanMode;
        this.scanMode_Str = this.scanMode.toString();
        return this;
    }

    public String getTargetPackage() {
        return targetPackage;
    }

    /**
     * The package is applied to an existing Intent right away, or later by buildIntent. A null
     * argument clears the field but keeps any package already on the Intent.
     */
    public FocusInternalBroadcast setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
        if (broadcastIntent != null && targetPackage != null) {
            this.broadcastIntent.setPackage(targetPackage);
        }
        return this;
    }

    public String getAction() {
        return action;
    }

    public FocusInternalBroadcast setAction(String action) {
        this.action = action;
        return this;
    }

    public NextScheduleDuration getNextScheduleDuration() {
        return nextScheduleDuration;
    }

    public FocusInternalBroadcast setNextScheduleDuration(NextScheduleDuration nextScheduleDuration) {
        this.nextScheduleDuration = nextScheduleDuration;
        return this;
    }

    public boolean isServerAvailable() {
        return serverAvailable;
    }

    public FocusInternalBroadcast setServerAvailable(boolean serverAvailable) {
        this.serverAvailable = serverAvailable;
        return this;
    }

    public String getLocationKey() {
        return locationKey;
    }

    public FocusInternalBroadcast setLocationKey(String locationKey) {
        this.locationKey = locationKey;
        return this;
    }

    public Date getScanTime() {
        return scanTime;
    }

    public FocusInternalBroadcast setScanTime(Date scanTime) {
        this.scanTime = scanTime;
        return this;
    }

    public boolean isShouldPostProcess() {
        return shouldPostProcess;
    }

    public FocusInternalBroadcast setShouldPostProcess(boolean shouldPostProcess) {
        this.shouldPostProcess = shouldPostProcess;
        return this;
    }

    public String getRequestId() {
        return requestId;
    }

    public FocusInternalBroadcast setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public String getFailureCause() {
        return failureCause;
    }

    public FocusInternalBroadcast setFailureCause(String failureCause) {
        this.failureCause = failureCause;
        return this;
    }

    public Double getGpsLatitude() {
        return gpsLatitude;
    }

    public FocusInternalBroadcast setGpsLatitude(Double gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
        return this;
    }

    public Double getGpsAccuracy() {
        return gpsAccuracy;
    }

    public FocusInternalBroadcast setGpsAccuracy(Double gpsAccuracy) {
        this.gpsAccuracy = gpsAccuracy;
        return this;
    }

    public Double getGpsLongitude() {
        return gpsLongitude;
    }

    public FocusInternalBroadcast setGpsLongitude(Double gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
        return this;
    }

    /**
     * Builds a broadcast using the internal fields of the object and returns the intent.
     * <b> This does not send the broadcast, it just returns an intent from using the internal fields. </b>
     */
    public Intent buildIntent() {
        // A stored Intent is reused with its own action and earlier extras. A fresh one gets the
        // PREDICT_LOCATION action. Since buildLocationIntent also stores its Intent here, building
        // after it writes these extras into that location Intent.
        if (broadcastIntent == null) broadcastIntent = new Intent("com.zennoza.intent.action.PREDICT_LOCATION");
        broadcastIntent.putExtra("com.zennoza.intent.extra.SDK_VERSION", sdkVersion);
        broadcastIntent.putExtra(SENDER_PACKAGE, sender);
        broadcastIntent.putExtra(ACTION, action);
        broadcastIntent.putExtra(SCAN_MODE_STRING, scanMode_Str);
        // The mode goes out twice, as a string and as the serialized enum, matching the two ways
        // the parsing constructor reads it.
        broadcastIntent.putExtra(SCAN_MODE, scanMode);
        broadcastIntent.putExtra("com.zennoza.intent.extra.SCHEDULING_INFO", nextScheduleDuration);
        broadcastIntent.putExtra("com.zennoza.intent.extra.LOCATION_KEY", locationKey);
        broadcastIntent.putExtra("com.zennoza.intent.extra.LOCATION_SCANTIME", scanTime);
        broadcastIntent.putExtra("com.zennoza.intent.extra.SERVER_SUCCESSFUL", serverAvailable);
        broadcastIntent.putExtra("com.zennoza.intent.extra.POST_PROCESS", shouldPostProcess);

        if (targetPackage != null) {
            broadcastIntent.setPackage(targetPackage);
        }
        return broadcastIntent;
    }

    /**
     * Send the broadcast.
     */
    public void send() {
        // Rebuilds on each call, so changes made by setters since the last build are included.
        applicationContext.sendBroadcast(buildIntent());
    }

    /**
     * Builds a broadcast using the internal fields of the object and returns the intent.
     * <b> This does not send the broadcast, it just returns an intent from using the internal fields. </b>
     */
    public Intent buildLocationIntent() {
        // Always replaces the stored Intent. The action is prefixed with this app's package name,
        // and setPackage below limits delivery to this app.
        broadcastIntent = new Intent(applicationContext.getPackageName() +
                "." + "com.zennoza.PREDICTED_LOCATION");
        if (this.requestId != null) {
            broadcastIntent.putExtra("com.zennoza.intent.extra.REQUEST_ID", this.requestId);
        }

        // The failure cause is sent under the LOCATION_RESPONSE key. The request id and the cause
        // are left out entirely when null.
        if (this.failureCause != null) {
            broadcastIntent.putExtra("com.zennoza.intent.extra.LOCATION_RESPONSE", this.failureCause);
        }

        broadcastIntent.putExtra("com.zennoza.intent.extra.SDK_VERSION", sdkVersion);
        broadcastIntent.setPackage(applicationContext.getPackageName());
        // A null or exactly 0.0 latitude counts as no fix, and no GPS extra is added. Otherwise
        // longitude and accuracy are copied as they are, even when null. For example, latitude 0.0
        // with longitude 12.5 sends no GPS data.
        if (this.getGpsLatitude() != null && this.getGpsLatitude() != 0.0) {
            broadcastIntent.putExtra("com.zennoza.intent.extra.gps.latitude", this.getGpsLatitude());
            broadcastIntent.putExtra("com.zennoza.intent.extra.gps.longitude", this.getGpsLongitude());
            broadcastIntent.putExtra("com.zennoza.intent.extra.gps.accuracy", this.getGpsAccuracy());
        }
        return broadcastIntent;
    }

    public void sendLocationBroadcast() {
        applicationContext.sendBroadcast(buildLocationIntent());
    }

    @Override
    public String toString() {
        return "FocusInternalBroadcast{" +
                "broadcastIntent=" + broadcastIntent +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", sender='" + sender + '\'' +
                ", applicationContext=" + applicationContext +
                ", scanMode=" + scanMode +
                ", scanMode_Str='" + scanMode_Str + '\'' +
                ", targetPackage='" + targetPackage + '\'' +
                ", action='" + action + '\'' +
                ", nextScheduleDuration=" + nextScheduleDuration +
                ", serverAvailable=" + serverAvailable +
                ", locationKey='" + locationKey + '\'' +
                ", scanTime=" + scanTime +
                ", shouldPostProcess=" + shouldPostProcess +
                ", requestId='" + requestId + '\'' +
                ", failureCause='" + failureCause + '\'' +
                ", gpsLatitude=" + gpsLatitude +
                ", gpsLongitude=" + gpsLongitude +
                ", gpsAccuracy=" + gpsAccuracy +
                '}';
    }
}

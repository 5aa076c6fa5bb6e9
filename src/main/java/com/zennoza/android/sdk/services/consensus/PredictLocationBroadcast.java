/*
 * Carries a location-prediction broadcast between apps in both directions. The first two
 * constructors and the setters fill fields that buildIntent writes as extras, and the third
 * constructor reads the same extras back from a received Intent. The scan mode is held both as an
 * enum and as its string name, and each path that sets one also sets the other. One Intent object
 * is kept and refilled by every build, and the send methods hand it to the Context.
 */
package com.zennoza.android.sdk.services.consensus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.zennoza.android.sdk.base.model.ScanMode;

import java.util.Date;

public class PredictLocationBroadcast {

  /**
   * Extra keys written by buildIntent and read by the Intent constructor; sender and receiver must
   * use the same keys, or the other side finds nothing.
   */
  private static final String SENDER_PACKAGE = "senderPackage";
  private static final String SCAN_MODE = "scanMode";
  private static final String SCAN_MODE_STRING = "scanMode_Str";
  private static final String ACTION = "action";
  private static final String LAST_USED = "last_used";

  /**
   * Created lazily by buildIntent and then reused, so each later build writes its extras into this
   * same object rather than a new one.
   */
  private Intent intent;
  private Context context;
  private String action;
  private ScanMode scanMode;
  private String scanMode_Str;
  private String sender;
  private String targetPackage;
  private String locationKey;
  private Date scanTime;
  private Date lastUsed;
  private Date createdAt;

  /**
   * Leaves the Intent and target package unset, so nothing is built until buildIntent, getIntent
   * or a send call, and the broadcast is not limited to one package.
   */
  public PredictLocationBroadcast(Context context) {
    this.context = context;
    this.sender = context.getPackageName();
    this.action = "com.zennoza.intent.action.PREDICT_LOCATION";
    this.scanMode = ScanMode.TRACKING;
    this.scanMode_Str = scanMode.toString();
  }

  public PredictLocationBroadcast(Context context, String targetPackage, String action, ScanMode scanMode) {
    this.context = context;
    this.sender = context.getPackageName();
    // A null scan mode or action falls back to TRACKING and the default predict-location action.
    this.scanMode = (scanMode != null) ? scanMode : ScanMode.TRACKING;
    this.scanMode_Str = this.scanMode.toString();
    this.action = (action != null) ? action : "com.zennoza.intent.action.PREDICT_LOCATION";
    // Runs only after sender and scanMode_Str are set, since buildIntent reads both; targetPackage
    // is still null here, so the package is applied just below.
    this.intent = buildIntent();
    if (targetPackage != null) {
      this.targetPackage = targetPackage;
      this.intent.setPackage(targetPackage);
    }
  }

  /**
   * Rebuilds the fields from a received Intent. The string extra wins, and the serialized extra is
   * read only when the string is missing or empty. A v0 API enum found there is mapped by name
   * onto the local ScanMode, whose valueOf throws IllegalArgumentException for a name it lacks.
   * With neither extra present the mode is TRACKING, and the target package is not read back.
   */
  public PredictLocationBroadcast(Context context, Intent intent) {
    this.context = context;
    this.sender = intent.getStringExtra(SENDER_PACKAGE);
    String scanModeStr = intent.getStringExtra(SCAN_MODE_STRING);
    if (scanModeStr == null || scanModeStr.length() == 0) {
      // Older senders put the API model enum instead of the string form
      ScanMode scanMode = null;
      if (intent.getSerializableExtra(SCAN_MODE) != null) {
        if (intent.getSerializableExtra(SCAN_MODE) instanceof com.zennoza.android.sdk.base.api.predictLocation.v0.ScanMode) {
          scanMode = ScanMode.valueOf(
            ((com.zennoza.android.sdk.base.api.predictLocation.v0.ScanMode) intent.getSerializableExtra(SCAN_MODE)).toString()
          );
        } else {
          scanMode = (ScanMode) intent.getSerializableExtra(SCAN_MODE);
        }
      }
      this.scanMode = (scanMode != null) ? scanMode : ScanMode.TRACKING;
      this.scanMode_Str = this.scanMode.toString();
    } else {
      // Names the local enum does not know become TRACKING inside setScanMode_Str.
      setScanMode_Str(scanModeStr);
    }
    // The action comes from the action extra, not from Intent.getAction, and is null when the
    // sender left it out.
    this.action = intent.getStringExtra(ACTION);
    this.locationKey = intent.getStringExtra("com.zennoza.intent.extra.LOCATION_KEY");
    this.scanTime = (Date) intent.getSerializableExtra("com.zennoza.intent.extra.LOCATION_SCANTIME");
    this.lastUsed = (Date) intent.getSerializableExtra(LAST_USED);
    // Keeps the received Intent, so a later buildIntent on this object writes its extras back into
    // it.
    this.intent = intent;
    this.createdAt = (Date) intent.getSerializableExtra("created_at");
  }

  /**
   * On first use creates the Intent with the fixed predict-location action; the action field
   * travels only as an extra. The scan mode goes out twice, as a v0 API enum and as a string, so
   * scanMode_Str must name a constant of the v0 enum or valueOf throws. The two dates are added
   * only when set.
   */
  public Intent buildIntent() {
    if (intent == null) {
      intent = new Intent("com.zennoza.intent.action.PREDICT_LOCATION");
    }
    intent.putExtra(SENDER_PACKAGE, sender);
    intent.putExtra(SCAN_MODE, com.zennoza.android.sdk.base.api.predictLocation.v0.ScanMode.valueOf(scanMode_Str));
    intent.putExtra(SCAN_MODE_STRING, scanMode_Str);
    intent.putExtra(ACTION, action);
    if (targetPackage != null) {
      intent.setPackage(targetPackage);
    }
    if (lastUsed != null) {
      intent.putExtra(LAST_USED, lastUsed);
    }
    if (createdAt != null) {
      intent.putExtra("created_at", createdAt);
    }
    return intent;
  }

  /**
   * Adds the location key and scan time on top of the ordinary extras, on the same Intent object.
   */
  public Intent buildLocationIntent() {
    return buildIntent()
      .putExtra("com.zennoza.intent.extra.LOCATION_KEY", locationKey)
      .putExtra("com.zennoza.intent.extra.LOCATION_SCANTIME", scanTime);
  }

  /**
   * Broadcasts with no receiver permission, unlike sendLocationBroadcast.
   */
  public void send() {
    context.sendBroadcast(buildIntent());
  }

  public void sendLocationBroadcast() {
    // Only apps that may read the location receive it; every app taking part in the consensus may
    context.sendBroadcast(buildLocationIntent(), Manifest.permission.ACCESS_COARSE_LOCATION);
  }

  public String getSender() {
    return sender;
  }

  public Intent getIntent() {
    if (intent == null) {
      buildIntent();
    }
    return intent;
  }

  public PredictLocationBroadcast setIntent(Intent intent) {
    this.intent = intent;
    return this;
  }

  public String getScanMode_Str() {
    return scanMode_Str;
  }

  /**
   * Null or empty input becomes TRACKING. An unknown name such as FOO fails valueOf, and
   * setScanMode then replaces both fields, so the stored string is reset to TRACKING as well
   * rather than kept as FOO.
   */
  public PredictLocationBroadcast setScanMode_Str(String scanMode_Str) {
    this.scanMode_Str = (scanMode_Str != null && scanMode_Str.length() != 0) ? scanMode_Str : ScanMode.TRACKING.toString();
    try {
      scanMode = ScanMode.valueOf(this.scanMode_Str);
    } catch (IllegalArgumentException e) {
      // A mode this build does not know, e.g. from another SDK version, is taken as tracking
      setScanMode(ScanMode.TRACKING);
    }
    return this;
  }

  public Context getContext() {
    return context;
  }

  public PredictLocationBroadcast setContext(Context context) {
    this.context = context;
    return this;
  }

  public String getAction() {
    return action;
  }

  public PredictLocationBroadcast setAction(String action) {
    this.action = action;
    return this;
  }

  public ScanMode getScanMode() {
    return scanMode;
  }

  /**
   * Keeps the enum and its string form in step; null means TRACKING.
   */
  public PredictLocationBroadcast setScanMode(ScanMode scanMode) {
    this.scanMode = (scanMode != null) ? scanMode : ScanMode.TRACKING;
    this.scanMode_Str = this.scanMode.toString();
    return this;
  }

  public String getTargetPackage() {
    return targetPackage;
  }

  /**
   * Applies the package to an existing Intent at once; a null argument clears the field but leaves
   * any package already set on the Intent.
   */
  public PredictLocationBroadcast setTargetPackage(String targetPackage) {
    this.targetPackage = targetPackage;
    if (intent != null && targetPackage != null) {
      intent.setPackage(targetPackage);
    }
    return this;
  }

  public String getLocationKey() {
    return locationKey;
  }

  public PredictLocationBroadcast setLocationKey(String locationKey) {
    this.locationKey = locationKey;
    return this;
  }

  public Date getScanTime() {
    return scanTime;
  }

  public PredictLocationBroadcast setScanTime(Date scanTime) {
    this.scanTime = scanTime;
    return this;
  }

  public Date getLastUsed() {
    return lastUsed;
  }

  public PredictLocationBroadcast setLastUsed(Date lastUsed) {
    this.lastUsed = lastUsed;
    return this;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public PredictLocationBroadcast setCreatedAt(Date createdAt) {
    this.createdAt = createdAt;
    return this;
  }

  @Override
  public String toString() {
    return "PredictLocationBroadcast{" +
      "intent=" + intent +
      ", context=" + context +
      ", action='" + action + '\'' +
      ", scanMode=" + scanMode +
      ", scanMode_Str='" + scanMode_Str + '\'' +
      ", sender='" + sender + '\'' +
      ", targetPackage='" + targetPackage + '\'' +
      ", locationKey='" + locationKey + '\'' +
      ", scanTime=" + scanTime +
      ", lastUsed=" + lastUsed +
      ", createdAt=" + createdAt +
      '}';
  }
}

package com.zennoza.android.sdk.services.utils;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class PlayServicesUtil {
  /**
   * should be called from non-ui thread
   */
  public static String getAndroidAdvertisingId(Context context) {
    String advertisingId = null;
    // On the main thread this returns null at once, because the advertising id lookup blocks and
    // must not run on the UI thread.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      return advertisingId;
    }

    try {
      // Every failure below falls through to the final return, so callers get null both when no id
      // is available and when the lookup throws.
      AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
      if (adInfo != null) {
        return adInfo.getId();
      }
    } catch (IOException e) {
      // Unrecoverable error connecting to Google Play services.
    } catch (GooglePlayServicesNotAvailableException e) {
      // Google Play services is not available entirely.
    } catch (GooglePlayServicesRepairableException e) {
      // Encountered a recoverable error connecting to Google Play services.
    } catch (Throwable tw) {
      // any other failure also yields no advertising id
    }
    return advertisingId;
  }
}

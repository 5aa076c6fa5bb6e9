package com.zennoza.android.sdk.services.utils;

import com.zennoza.android.sdk.common.location.FALocation;

/** Location Receiver Interface used to get Location Events */
public interface ILocationReceiver {

  /** Receiver called on every location event */
  void onLocationReceived(FALocation location, String activeProvider);
}

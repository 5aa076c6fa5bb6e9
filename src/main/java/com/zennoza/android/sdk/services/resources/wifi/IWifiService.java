package com.zennoza.android.sdk.services.resources.wifi;

/**
 * Wi-Fi source used by the SDK; readings may be null when no access point is known or the
 * location permission is missing.
 */
public interface IWifiService {

    // get the access points of a fresh scan, waiting at most the timeout for it
    WifiReading getReading(long timeOutInMillis);
}

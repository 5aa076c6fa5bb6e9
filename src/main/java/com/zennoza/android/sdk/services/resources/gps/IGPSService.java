package com.zennoza.android.sdk.services.resources.gps;

/**
 * Location source used by the SDK; readings may be null when no fix is produced.
 */
public interface IGPSService {

    // get current GPS reading
    GPSReading getReading();

    // get current GPS reading with a timeout
    GPSReading getReading(long timeOutInMillis);

    // are location services available
    boolean areLocationServicesAvailable();
}

package com.zennoza.android.sdk.services.resources.gsm;

/**
 * Cell network source used by the SDK; readings may be null for non-GSM phones or missing
 * permissions.
 */
public interface IGSMService {

    // get current GSM reading
    GSMReading getReading();

    // get current GSM reading with a timeout
    GSMReading getReading(long timeOutInMillis);
}

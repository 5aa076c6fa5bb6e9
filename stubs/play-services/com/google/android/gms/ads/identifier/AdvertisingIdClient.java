/*
 * Stand-in for Google Play services, which is not served here. It holds only the members the SDK
 * calls (services/utils/PlayServicesUtil) and always reports Play services as not available, so
 * the SDK runs without an advertising id.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

    /**
     * Error code of Play services being absent from the device.
     */
    private static final int SERVICE_MISSING = 1;

    private AdvertisingIdClient() {
    }

    /**
     * Always throws {@link GooglePlayServicesNotAvailableException}: this stand-in has no
     * Play services to ask.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // Play services rejects a main-thread call with IllegalStateException; this stub does not
        // check.
        throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
    }

    /**
     * The advertising id information.
     */
    public static final class Info {

        private final String advertisingId;

        Info(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public String getId() {
            return advertisingId;
        }
    }
}

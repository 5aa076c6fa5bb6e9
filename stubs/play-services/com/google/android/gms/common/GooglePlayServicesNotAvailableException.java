/*
 * Stand-in for Google Play services, which is not served here. It holds only the members the SDK
 * uses (services/utils/PlayServicesUtil).
 */
package com.google.android.gms.common;

/**
 * Thrown when Play services is not available on the device.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
    private static final long serialVersionUID = 2893761050742312857L;

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}

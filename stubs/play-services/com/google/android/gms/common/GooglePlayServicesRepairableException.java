/*
 * Stand-in for Google Play services, which is not served here. It holds only the members the SDK
 * uses (services/utils/PlayServicesUtil); the stand-in never throws it.
 */
package com.google.android.gms.common;

/**
 * Thrown when Play services is present but needs a user action to become usable.
 */
public class GooglePlayServicesRepairableException extends Exception {
    private static final long serialVersionUID = -4361049813478513562L;
}

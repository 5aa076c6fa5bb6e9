/*
 * Mutable holder for one FALocation: the no-argument constructor leaves it null, and
 * setLocationObject fills it and returns the same wrapper, so creating and filling it chain in one
 * expression.
 */
package com.zennoza.android.sdk.common.internal.wrappers;

import com.zennoza.android.sdk.common.location.FALocation;

/**
 * Result of a location-by-client lookup: the location converted for the app.
 */
public class FALocationObjectInternalWrapper {

    private FALocation locationObject;

    public FALocationObjectInternalWrapper() {
    }

    public FALocation getLocationObject() {
        return locationObject;
    }

    /**
     * Replaces any earlier location, and null is accepted.
     */
    public FALocationObjectInternalWrapper setLocationObject(FALocation locationObject) {
        this.locationObject = locationObject;
        return this;
    }

    @Override
    public String toString() {
        return "FALocationObjectInternalWrapper{" +
                "locationObject=" + locationObject +
                '}';
    }
}

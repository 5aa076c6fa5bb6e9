/*
 * Holds the latitude, longitude and accuracy radius of one fix, each set through a chained setter.
 * Two readings are equal by value over all three fields.
 */
package com.zennoza.android.sdk.androidbase.common.gps;

import io.protostuff.Tag;

import java.io.Serializable;

/**
 * A location fix as sent to and stored from the server. Values are boxed so that a missing
 * coordinate reads as null.
 */
public class GPSReading implements Serializable {

    private static final long serialVersionUID = 3999569289308230075L;

    @Tag(1)
    private Double latitude;
    @Tag(2)
    private Double longitude;
    /**
     * Accuracy radius in kilometres (the scanner's metres divided by 1000).
     */
    @Tag(3)
    private Double locationRadius;

    public GPSReading() {
    }

    public Double getLatitude() {
        return latitude;
    }

    public GPSReading setLatitude(Double latitude) {
        this.latitude = latitude;
        return this;
    }

    public Double getLongitude() {
        return longitude;
    }

    public GPSReading setLongitude(Double longitude) {
        this.longitude = longitude;
        return this;
    }

    public Double getLocationRadius() {
        return locationRadius;
    }

    public GPSReading setLocationRadius(Double locationRadius) {
        this.locationRadius = locationRadius;
        return this;
    }

    @Override
    public String toString() {
        return "GPSReading{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", locationRadius=" + locationRadius +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GPSReading that = (GPSReading) o;

        // Each field matches when both are null or Double.equals holds. Double.equals compares bit
        // patterns, so NaN equals NaN and 0.0 differs from -0.0, unlike ==.
        if (latitude != null ? !latitude.equals(that.latitude) : that.latitude != null) return false;
        if (longitude != null ? !longitude.equals(that.longitude) : that.longitude != null) return false;
        return locationRadius != null ? locationRadius.equals(that.locationRadius) : that.locationRadius == null;
    }

    @Override
    public int hashCode() {
        // Uses the usual multiplier 31 over the same three fields as equals, with 0 for a null
        // field, so equal readings always hash alike.
        int result = latitude != null ? latitude.hashCode() : 0;
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        result = 31 * result + (locationRadius != null ? locationRadius.hashCode() : 0);
        return result;
    }
}

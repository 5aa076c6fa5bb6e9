package com.zennoza.android.sdk.common.location;

import java.io.Serializable;

/**
 * GPS position of a location: latitude and longitude in degrees and accuracy as a radius in km.
 */
public class FAGPSData implements Serializable {

    private static final long serialVersionUID = -2185337407417004913L;

    private double latitude;
    private double longitude;
    /**
     * Radius in km.
     */
    private double accuracy;

    /**
     * All three values start at 0.0.
     */
    public FAGPSData() {
    }

    /**
     * Takes the values as they were read, without the range checks of the setters.
     *
     * @param latitude  latitude in degrees
     * @param longitude longitude in degrees
     * @param accuracy  radius in km
     */
    public FAGPSData(double latitude, double longitude, double accuracy) {
        // Because no range checks run here, an instance can hold values the setters reject, such
        // as a latitude of 91 or NaN.
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * @throws IllegalArgumentException when the latitude is not within -90 to 90 degrees
     */
    public FAGPSData setLatitude(double latitude) {
        // The negated range test also rejects NaN, for which every comparison is false; -90 and 90
        // themselves pass.
        if (!(latitude >= -90D && latitude <= 90D)) {
            throw new IllegalArgumentException("Latitude out of range: " + latitude);
        }
        this.latitude = latitude;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * @throws IllegalArgumentException when the longitude is not within -180 to 180 degrees
     */
    public FAGPSData setLongitude(double longitude) {
        // In the same negated form, NaN is rejected and both -180 and 180 are accepted.
        if (!(longitude >= -180D && longitude <= 180D)) {
            throw new IllegalArgumentException("Longitude out of range: " + longitude);
        }
        this.longitude = longitude;
        return this;
    }

    /**
     * @return the radius in km
     */
    public double getAccuracy() {
        return accuracy;
    }

    /**
     * @param accuracy the radius in km
     * @throws IllegalArgumentException when the radius is negative or not a number
     */
    public FAGPSData setAccuracy(double accuracy) {
        // NaN fails the test and is rejected; zero and positive infinity pass.
        if (!(accuracy >= 0D)) {
            throw new IllegalArgumentException("Accuracy must not be negative: " + accuracy);
        }
        this.accuracy = accuracy;
        return this;
    }

    @Override
    public String toString() {
        return "FAGPSData{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", accuracy=" + accuracy +
                '}';
    }
}

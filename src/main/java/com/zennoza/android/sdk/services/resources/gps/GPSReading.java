/*
 * Mutable holder for one location fix: latitude, longitude and accuracy as doubles, with setters
 * that return this so calls can chain; GPSService fills accuracy from Location.getAccuracy().
 */
package com.zennoza.android.sdk.services.resources.gps;

public class GPSReading {

    /**
     * These fields have package access, so classes in this package can read or write them without
     * going through the accessors.
     */
    double latitude;
    double longitude;
    double accuracy;

    public GPSReading(double latitude, double longitude, double accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public GPSReading setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    public GPSReading setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public GPSReading setAccuracy(double accuracy) {
        this.accuracy = accuracy;
        return this;
    }

    @Override
    public String toString() {
        return "GPSReading{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", accuracy=" + accuracy +
                '}';
    }
}

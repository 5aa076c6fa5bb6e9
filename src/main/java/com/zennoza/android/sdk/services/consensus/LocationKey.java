/*
 * Persistent record for one location key. It holds whether the location was available, when it was
 * scanned and created, the GPS reading, whether the server could be reached, and which app scanned
 * it. Setters return this for chaining, except setGpsReading.
 */
package com.zennoza.android.sdk.services.consensus;

import com.zennoza.android.sdk.androidbase.common.gps.GPSReading;
import com.zennoza.android.sdk.data.annotations.FocusDataObject;
import com.zennoza.android.sdk.data.annotations.Ignore;
import com.zennoza.android.sdk.data.annotations.PrimaryKey;
import com.zennoza.android.sdk.data.core.CoreStorageObject;

import io.protostuff.Tag;

import java.util.Date;

@FocusDataObject(database = "private")
public class LocationKey extends CoreStorageObject {

    @Ignore
    private final static long serialVersionUID = 232555026608745084L;

    /**
     * Tags 200 to 206 are protostuff field numbers. Keep them unique within this class and
     * unchanged so that data serialized earlier still maps to the same fields.
     */
    @Tag(200)
    @PrimaryKey
    private String locationKey;

    /**
     * Defaults to false, so a record whose availability was never set reads as unavailable.
     */
    @Tag(201)
    private boolean availability;

    @Tag(202)
    private Date scanTime;

    @Tag(203)
    private Date createdAt;

    @Tag(204)
    private GPSReading gpsReading;

    @Tag(205)
    private boolean isServerRechable;

    @Tag(206)
    private String scannedApp;

    public LocationKey() {
    }

    public String getLocationKey() {
        return locationKey;
    }

    public LocationKey setLocationKey(String locationKey) {
        this.locationKey = locationKey;
        return this;
    }

    public Date getScanTime() {
        return scanTime;
    }

    public LocationKey setScanTime(Date scanTime) {
        this.scanTime = scanTime;
        return this;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public LocationKey setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public boolean getAvailability() {
        return availability;
    }

    public LocationKey setAvailability(boolean availability) {
        this.availability = availability;
        return this;
    }

    /**
     * Reads the same field as getAvailability, so the two always agree.
     */
    public boolean isAvailable() {
        return getAvailability();
    }

    public GPSReading getGpsReading() {
        return gpsReading;
    }

    /**
     * Returns void, unlike the other setters, so it cannot appear in a setter chain and must be
     * its own statement.
     */
    public void setGpsReading(GPSReading gpsReading) {
        this.gpsReading = gpsReading;
    }

    public boolean getIsServerRechable() {
        return isServerRechable;
    }

    public LocationKey setIsServerRechable(boolean serverRechable) {
        isServerRechable = serverRechable;
        return this;
    }

    public String getScannedApp() {
        return scannedApp;
    }

    public LocationKey setScannedApp(String scannedApp) {
        this.scannedApp = scannedApp;
        return this;
    }

    @Override
    public String toString() {
        return "LocationKey{" +
                "locationKey='" + locationKey + '\'' +
                ", availability=" + availability +
                ", scanTime=" + scanTime +
                ", createdAt=" + createdAt +
                ", gpsReading=" + gpsReading +
                ", isServerRechable=" + isServerRechable +
                ", scannedApp='" + scannedApp + '\'' +
                '}';
    }
}

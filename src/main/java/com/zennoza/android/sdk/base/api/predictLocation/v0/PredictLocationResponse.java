/*
 * Holds the fields of a prediction reply beyond those inherited from BaseResponse. It is a plain
 * bean whose setters return the same instance, so a reply can be built in one chained expression.
 * Each field carries a protostuff tag number, and toString lists the fields before appending the
 * base class's own text.
 */
package com.zennoza.android.sdk.base.api.predictLocation.v0;

import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.androidbase.common.gps.GPSReading;

import io.protostuff.Tag;

import java.util.Date;

/**
 * The server's answer to a single prediction. A code starting with "0" together with a location
 * key is a located result.
 */
public class PredictLocationResponse extends BaseResponse {

    /**
     * Kept fixed so that Java serialization accepts instances written with this class layout.
     * Changing it makes earlier serialized replies fail to load with an InvalidClassException.
     */
    private static final long serialVersionUID = -5780788970219924147L;

    /**
     * Seconds until the next tracking scan; must be set on a located result.
     */
    @Tag(100)
    private Long nextTrackTimeInSeconds;
    /**
     * The tag number, not the field name, identifies each field in the protostuff encoding.
     * Renumbering or reusing a tag stops replies encoded earlier from decoding into the right
     * fields.
     */
    @Tag(101)
    private Date readTime;
    @Tag(102)
    private String locationKey;
    /**
     * This field is a primitive boolean, so a reply that omits it reads as false rather than null.
     */
    @Tag(103)
    private boolean nextBleScanNeeded;
    @Tag(104)
    private GPSReading gpsReading;

    public PredictLocationResponse() {
    }

    public Long getNextTrackTimeInSeconds() {
        return nextTrackTimeInSeconds;
    }

    public PredictLocationResponse setNextTrackTimeInSeconds(Long nextTrackTimeInSeconds) {
        this.nextTrackTimeInSeconds = nextTrackTimeInSeconds;
        return this;
    }

    public Date getReadTime() {
        return readTime;
    }

    public PredictLocationResponse setReadTime(Date readTime) {
        this.readTime = readTime;
        return this;
    }

    public String getLocationKey() {
        return locationKey;
    }

    public PredictLocationResponse setLocationKey(String locationKey) {
        this.locationKey = locationKey;
        return this;
    }

    public boolean getNextBleScanNeeded() {
        return nextBleScanNeeded;
    }

    public PredictLocationResponse setNextBleScanNeeded(boolean nextBleScanNeeded) {
        this.nextBleScanNeeded = nextBleScanNeeded;
        return this;
    }

    public GPSReading getGpsReading() {
        return gpsReading;
    }

    public PredictLocationResponse setGpsReading(GPSReading gpsReading) {
        this.gpsReading = gpsReading;
        return this;
    }

    @Override
    public String toString() {
        return "PredictLocationResponse{" +
                "nextTrackTimeInSeconds=" + nextTrackTimeInSeconds +
                ", readTime=" + readTime +
                ", locationKey='" + locationKey + '\'' +
                ", nextBleScanNeeded=" + nextBleScanNeeded +
                ", gpsReading=" + gpsReading +
                "} " + super.toString();
    }
}

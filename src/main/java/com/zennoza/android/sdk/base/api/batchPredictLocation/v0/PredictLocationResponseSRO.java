/*
 * One result within a batch predict response: the next tracking interval, read time, location key,
 * whether a BLE scan is needed next, a GPS reading, the predicted location, the requestId and a
 * code/message pair. All fields are protostuff-tagged. equals and hashCode compare every field
 * directly rather than through getters.
 */
package com.zennoza.android.sdk.base.api.batchPredictLocation.v0;

import com.zennoza.android.sdk.androidbase.common.gps.GPSReading;
import com.zennoza.android.sdk.base.model.FALocationObject;

import io.protostuff.Tag;

import java.io.Serializable;
import java.util.Date;

public class PredictLocationResponseSRO implements Serializable {

    private static final long serialVersionUID = -1155557329512723601L;

    /**
     * The boxed Long can be null, which keeps "no interval given" apart from an interval of 0.
     */
    @Tag(1000)
    private Long nextTrackTimeInSeconds;
    @Tag(1001)
    private Date readTime;
    @Tag(1002)
    private String locationKey;
    /**
     * A primitive cannot be null, so an unset flag reads as false.
     */
    @Tag(1003)
    private boolean nextBleScanNeeded;
    @Tag(1004)
    private GPSReading gpsReading;
    @Tag(1005)
    private FALocationObject location;
    @Tag(1006)
    private String requestId;
    /**
     * The code and message strings sit next to the result fields, so one entry can carry a status
     * text as well as or instead of a location.
     */
    @Tag(1007)
    private String code;
    @Tag(1008)
    private String message;

    public Long getNextTrackTimeInSeconds() {
        return nextTrackTimeInSeconds;
    }

    public PredictLocationResponseSRO setNextTrackTimeInSeconds(Long nextTrackTimeInSeconds) {
        this.nextTrackTimeInSeconds = nextTrackTimeInSeconds;
        return this;
    }

    public Date getReadTime() {
        return readTime;
    }

    public PredictLocationResponseSRO setReadTime(Date readTime) {
        this.readTime = readTime;
        return this;
    }

    public String getLocationKey() {
        return locationKey;
    }

    public PredictLocationResponseSRO setLocationKey(String locationKey) {
        this.locationKey = locationKey;
        return this;
    }

    public boolean isNextBleScanNeeded() {
        return nextBleScanNeeded;
    }

    public PredictLocationResponseSRO setNextBleScanNeeded(boolean nextBleScanNeeded) {
        this.nextBleScanNeeded = nextBleScanNeeded;
        return this;
    }

    public GPSReading getGpsReading() {
        return gpsReading;
    }

    public PredictLocationResponseSRO setGpsReading(GPSReading gpsReading) {
        this.gpsReading = gpsReading;
        return this;
    }

    public FALocationObject getLocation() {
        return location;
    }

    public PredictLocationResponseSRO setLocation(FALocationObject location) {
        this.location = location;
        return this;
    }

    public String getRequestId() {
        return requestId;
    }

    public PredictLocationResponseSRO setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public String getCode() {
        return code;
    }

    public PredictLocationResponseSRO setCode(String code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public PredictLocationResponseSRO setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public String toString() {
        return "PredictLocationResponseSRO{" +
                "nextTrackTimeInSeconds=" + nextTrackTimeInSeconds +
                ", readTime=" + readTime +
                ", locationKey='" + locationKey + '\'' +
                ", nextBleScanNeeded=" + nextBleScanNeeded +
                ", gpsReading=" + gpsReading +
                ", location=" + location +
                ", requestId='" + requestId + '\'' +
                ", code='" + code + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PredictLocationResponseSRO that = (PredictLocationResponseSRO) o;

        // The primitive flag is checked first; each later reference field passes only when both
        // are null or both are equal.
        if (nextBleScanNeeded != that.nextBleScanNeeded) return false;
        if (nextTrackTimeInSeconds != null ? !nextTrackTimeInSeconds.equals(that.nextTrackTimeInSeconds) : that.nextTrackTimeInSeconds != null)
            return false;
        if (readTime != null ? !readTime.equals(that.readTime) : that.readTime != null) return false;
        if (locationKey != null ? !locationKey.equals(that.locationKey) : that.locationKey != null) return false;
        if (gpsReading != null ? !gpsReading.equals(that.gpsReading) : that.gpsReading != null) return false;
        if (location != null ? !location.equals(that.location) : that.location != null) return false;
        if (requestId != null ? !requestId.equals(that.requestId) : that.requestId != null) return false;
        if (code != null ? !code.equals(that.code) : that.code != null) return false;
        return message != null ? message.equals(that.message) : that.message == null;

    }

    @Override
    public int hashCode() {
        int result = nextTrackTimeInSeconds != null ? nextTrackTimeInSeconds.hashCode() : 0;
        result = 31 * result + (readTime != null ? readTime.hashCode() : 0);
        result = 31 * result + (locationKey != null ? locationKey.hashCode() : 0);
        // The flag adds 1 or 0. With only the flag true, the result becomes 1 and is then
        // multiplied by 31 for each of the five later fields, giving 31^5 = 28629151.
        result = 31 * result + (nextBleScanNeeded ? 1 : 0);
        result = 31 * result + (gpsReading != null ? gpsReading.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (requestId != null ? requestId.hashCode() : 0);
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }
}

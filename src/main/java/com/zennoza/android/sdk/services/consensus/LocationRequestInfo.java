/*
 * Persistent record of one location request, keyed by its request id. It holds the location key
 * and scan time the request relates to, when it was created, whether it has been served, the GPS
 * reading and the sender. Setters return this, so a record can be built in one chained expression.
 */
package com.zennoza.android.sdk.services.consensus;

import com.zennoza.android.sdk.androidbase.common.gps.GPSReading;
import com.zennoza.android.sdk.data.annotations.FocusDataObject;
import com.zennoza.android.sdk.data.annotations.Ignore;
import com.zennoza.android.sdk.data.annotations.PrimaryKey;
import com.zennoza.android.sdk.data.core.CoreStorageObject;

import io.protostuff.Tag;

import java.util.Date;

@FocusDataObject(database = "private", tableName = "LocationRequestInfo")
public class LocationRequestInfo extends CoreStorageObject {
    @Ignore
    private final static long serialVersionUID = 5743532703312340142L;

    /**
     * Tags 300 to 306 are protostuff field numbers. The same numbers appear in
     * FALocationObjectCache, which is fine because tags only need to be unique within one class.
     * They must not change, or data serialized earlier decodes into the wrong fields.
     */
    @PrimaryKey
    @Tag(300)
    private String requestId;

    @Tag(301)
    private String locationKey;

    @Tag(302)
    private Date scanTime;

    @Tag(303)
    private Date createdAt;

    /**
     * Defaults to false, so a new request counts as unserved until setIsServed(true) is called.
     */
    @Tag(304)
    private boolean isServed;

    @Tag(305)
    private GPSReading gpsReading;

    @Tag(306)
    private String sender;


    public LocationRequestInfo() {
    }

    public String getRequestId() {
        return requestId;
    }

    public LocationRequestInfo setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public String getLocationKey() {
        return locationKey;
    }

    public LocationRequestInfo setLocationKey(String locationKey) {
        this.locationKey = locationKey;
        return this;
    }

    public Date getScanTime() {
        return scanTime;
    }

    public LocationRequestInfo setScanTime(Date scanTime) {
        this.scanTime = scanTime;
        return this;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public LocationRequestInfo setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public boolean getIsServed() {
        return isServed;
    }

    public LocationRequestInfo setIsServed(boolean served) {
        isServed = served;
        return this;
    }

    public GPSReading getGpsReading() {
        return gpsReading;
    }

    public LocationRequestInfo setGpsReading(GPSReading gpsReading) {
        this.gpsReading = gpsReading;
        return this;
    }

    public String getSender() {
        return sender;
    }

    public LocationRequestInfo setSender(String sender) {
        this.sender = sender;
        return this;
    }

    @Override
    public String toString() {
        return "LocationRequestInfo{" +
                "requestId='" + requestId + '\'' +
                ", locationKey='" + locationKey + '\'' +
                ", scanTime=" + scanTime +
                ", createdAt=" + createdAt +
                ", isServed=" + isServed +
                ", gpsReading=" + gpsReading +
                ", sender='" + sender + '\'' +
                '}';
    }
}

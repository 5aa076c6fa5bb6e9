/*
 * Persistent record pairing a location object with the location key it belongs to, plus the scan
 * time and the time the entry was last updated. Each setter returns this, so a record can be
 * filled in one chained expression.
 */
package com.zennoza.android.sdk.services.consensus;

import com.zennoza.android.sdk.base.model.FALocationObject;
import com.zennoza.android.sdk.data.annotations.FocusDataObject;
import com.zennoza.android.sdk.data.annotations.Ignore;
import com.zennoza.android.sdk.data.annotations.PrimaryKey;
import com.zennoza.android.sdk.data.core.CoreStorageObject;

import io.protostuff.Tag;

import java.util.Date;

@FocusDataObject(database = "private", tableName = "FALocationObjectCache")
public class FALocationObjectCache extends CoreStorageObject {

    @Ignore
    final private static long serialVersionUID = 1155425936965505610L;

    @Tag(300)
    private FALocationObject faLocation;


    /**
     * This key is the field marked as primary key. FocusInternalBroadcast carries a location key
     * string too.
     */
    @PrimaryKey
    @Tag(301)
    private String locationKey;


    @Tag(302)
    private Date scanTime;

    @Tag(303)
    private Date lastUpdatedAt;

    public FALocationObjectCache() {
    }

    public FALocationObject getFaLocation() {
        return faLocation;
    }

    public FALocationObjectCache setFaLocation(FALocationObject faLocation) {
        this.faLocation = faLocation;
        return this;
    }

    public String getLocationKey() {
        return locationKey;
    }

    public FALocationObjectCache setLocationKey(String locationKey) {
        this.locationKey = locationKey;
        return this;
    }

    public Date getScanTime() {
        return scanTime;
    }

    public FALocationObjectCache setScanTime(Date scanTime) {
        this.scanTime = scanTime;
        return this;
    }

    public Date getLastUpdatedAt() {
        return lastUpdatedAt;
    }

    public FALocationObjectCache setLastUpdatedAt(Date lastUpdatedAt) {
        this.lastUpdatedAt = lastUpdatedAt;
        return this;
    }

    @Override
    public String toString() {
        return "FALocationObjectCache{" +
                "faLocation=" + faLocation +
                ", locationKey='" + locationKey + '\'' +
                ", scanTime=" + scanTime +
                ", lastUpdatedAt=" + lastUpdatedAt +
                '}';
    }
}

/*
 * Adds three values to the common code and message: the FALocationObject for the requested key,
 * the delay before the next scan and a read time. Each of the three may be null and must be
 * checked before use.
 */
package com.zennoza.android.sdk.base.api.getLocationDataByClient.v0;

import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.base.model.FALocationObject;

import io.protostuff.Tag;

import java.util.Date;

/**
 * The place for a location key. Code "0.FALNF" means no place is known for it.
 */
public class GetLocationByClientResponse extends BaseResponse {

    private static final long serialVersionUID = 5196256201575031438L;

    /**
     * Check for null before reading this field.
     */
    @Tag(100)
    private FALocationObject locationObject;
    /**
     * Seconds until the next tracking scan; null leaves the local schedule as it is.
     */
    @Tag(101)
    private Long nextTrackTimeInSeconds;
    /**
     * Mutable Date stored and returned as the same instance.
     */
    @Tag(102)
    private Date readTime;

    public GetLocationByClientResponse() {
    }

    public FALocationObject getLocationObject() {
        return locationObject;
    }

    public GetLocationByClientResponse setLocationObject(FALocationObject locationObject) {
        this.locationObject = locationObject;
        return this;
    }

    /**
     * Boxed Long, so unboxing a null throws NullPointerException. Multiply by 1000 for
     * milliseconds, so 90 seconds becomes 90000 ms.
     */
    public Long getNextTrackTimeInSeconds() {
        return nextTrackTimeInSeconds;
    }

    public GetLocationByClientResponse setNextTrackTimeInSeconds(Long nextTrackTimeInSeconds) {
        this.nextTrackTimeInSeconds = nextTrackTimeInSeconds;
        return this;
    }

    public Date getReadTime() {
        return readTime;
    }

    public GetLocationByClientResponse setReadTime(Date readTime) {
        this.readTime = readTime;
        return this;
    }

    @Override
    public String toString() {
        return "GetLocationByClientResponse{" +
                "locationObject=" + locationObject +
                ", nextTrackTimeInSeconds=" + nextTrackTimeInSeconds +
                ", readTime=" + readTime +
                "} " + super.toString();
    }
}

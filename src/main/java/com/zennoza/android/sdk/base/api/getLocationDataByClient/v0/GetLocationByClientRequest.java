/*
 * Adds a location key and a read time, both set through chained setters, to the common request
 * fields.
 */
package com.zennoza.android.sdk.base.api.getLocationDataByClient.v0;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;

import io.protostuff.Tag;

import java.util.Date;

/**
 * Asks for the place behind a location key returned by an earlier prediction.
 */
public class GetLocationByClientRequest extends BaseRequest {

    private static final long serialVersionUID = 5911906549171926726L;

    /**
     * Nullable String; nothing here checks that a key was set before the request is used.
     */
    @Tag(100)
    private String locationKey;
    /**
     * Mutable Date stored as passed, so changing the caller's instance afterwards changes this
     * request too.
     */
    @Tag(101)
    private Date readTime;

    public GetLocationByClientRequest() {
    }

    public String getLocationKey() {
        return locationKey;
    }

    public GetLocationByClientRequest setLocationKey(String locationKey) {
        this.locationKey = locationKey;
        return this;
    }

    public Date getReadTime() {
        return readTime;
    }

    public GetLocationByClientRequest setReadTime(Date readTime) {
        this.readTime = readTime;
        return this;
    }

    @Override
    public String toString() {
        return "GetLocationByClientRequest{" +
                "locationKey='" + locationKey + '\'' +
                ", readTime=" + readTime +
                "} " + super.toString();
    }
}

/*
 * Holds a location key served from the cache and its read time as protostuff-tagged fields with
 * chained setters. Its toString quotes the key and appends BaseRequest's text.
 */
package com.zennoza.android.sdk.base.api.servedLocationDetailsByCache.v0;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;

import io.protostuff.Tag;

import java.util.Date;

/**
 * Tells the server that a location key was served from the local cache at the given read time.
 */
public class ServedLocationDetailsByCacheRequest extends BaseRequest {

    /**
     * Fixes the Java serialization version. Changing it makes earlier serialized requests fail to
     * deserialize.
     */
    private static final long serialVersionUID = 8457856425141959494L;

    @Tag(100)
    private String locationKey;
    @Tag(101)
    private Date readTime;

    public ServedLocationDetailsByCacheRequest() {
    }

    public String getLocationKey() {
        return locationKey;
    }

    public ServedLocationDetailsByCacheRequest setLocationKey(String locationKey) {
        this.locationKey = locationKey;
        return this;
    }

    public Date getReadTime() {
        return readTime;
    }

    /**
     * The Date is stored by reference, and java.util.Date is mutable, so changing the passed Date
     * afterwards also changes this request.
     */
    public ServedLocationDetailsByCacheRequest setReadTime(Date readTime) {
        this.readTime = readTime;
        return this;
    }

    @Override
    public String toString() {
        return "ServedLocationDetailsByCacheRequest{" +
                "locationKey='" + locationKey + '\'' +
                ", readTime=" + readTime +
                "} " + super.toString();
    }
}

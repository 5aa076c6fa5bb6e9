package com.zennoza.android.sdk.base.api.servedLocationDetailsByCache.v0;

import com.zennoza.android.sdk.androidbase.common.BaseResponse;

import io.protostuff.Tag;

/**
 * Carries the next tracking period for a location served from the cache.
 */
public class ServedLocationDetailsByCacheResponse extends BaseResponse {

    private static final long serialVersionUID = 2550412581184741309L;

    /**
     * Seconds until the next tracking scan; null keeps the configured fallback.
     */
    @Tag(100)
    private Long nextTrackTimeInSeconds;

    public ServedLocationDetailsByCacheResponse() {
    }

    /**
     * Boxed so an absent value stays null. Unboxing it without checking for null throws
     * NullPointerException.
     */
    public Long getNextTrackTimeInSeconds() {
        return nextTrackTimeInSeconds;
    }

    public ServedLocationDetailsByCacheResponse setNextTrackTimeInSeconds(Long nextTrackTimeInSeconds) {
        this.nextTrackTimeInSeconds = nextTrackTimeInSeconds;
        return this;
    }

    @Override
    public String toString() {
        return "ServedLocationDetailsByCacheResponse{" +
                "nextTrackTimeInSeconds=" + nextTrackTimeInSeconds +
                "} " + super.toString();
    }
}

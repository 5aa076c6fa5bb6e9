package com.zennoza.android.sdk.common.internal.wrappers;

/**
 * Result of a location prediction: the predicted location key and the next track time the server
 * asked for.
 */
public class FALocationKeyInternalWrapper {

    /**
     * Neither value is checked, so the key may be null.
     */
    private final String locationKey;
    /**
     * As sent by the server, in seconds.
     */
    private final long nextTrackTime;

    public FALocationKeyInternalWrapper(String locationKey, long nextTrackTime) {
        this.locationKey = locationKey;
        this.nextTrackTime = nextTrackTime;
    }

    public String getLocationKey() {
        return locationKey;
    }

    /**
     * Returned in seconds, unconverted; a scheduler working in milliseconds needs 300 s turned
     * into 300000 ms.
     */
    public long getNextTrackTime() {
        return nextTrackTime;
    }

    @Override
    public String toString() {
        return "FALocationKeyInternalWrapper{" +
                "locationKey='" + locationKey + '\'' +
                ", nextTrackTime=" + nextTrackTime +
                '}';
    }
}

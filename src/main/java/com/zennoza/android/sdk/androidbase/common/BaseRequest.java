package com.zennoza.android.sdk.androidbase.common;

import io.protostuff.Tag;

import java.io.Serializable;

/**
 * Common part of every request sent to the server. The API object carrying a prepared request
 * travels in an Intent and failed requests are buffered through Protostuff, so every request is
 * Serializable and its own fields take tags below 100; subclasses use 100 and up.
 */
public abstract class BaseRequest implements Serializable {

    /**
     * Java serialization rejects data written under a different value, so change it only when old
     * serialized forms must stop loading.
     */
    private static final long serialVersionUID = 5169970923558125594L;

    /**
     * Server time in milliseconds at which the request was sent; 0 means not yet
     * stamped, and FocusCommunicationService stamps it before sending.
     */
    @Tag(1)
    private long trackTime;
    /**
     * Identifier the server gave the registered user; null until registration.
     */
    @Tag(2)
    private String udcmCode;

    /**
     * Protected: only subclasses create requests.
     */
    protected BaseRequest() {
    }

    public long getTrackTime() {
        return trackTime;
    }

    /**
     * Returns BaseRequest, so in a chained call any subclass setter has to come before this one.
     */
    public BaseRequest setTrackTime(long trackTime) {
        this.trackTime = trackTime;
        return this;
    }

    public String getUdcmCode() {
        return udcmCode;
    }

    public BaseRequest setUdcmCode(String udcmCode) {
        this.udcmCode = udcmCode;
        return this;
    }

    @Override
    public String toString() {
        return "BaseRequest{" +
                "trackTime=" + trackTime +
                ", udcmCode='" + udcmCode + '\'' +
                '}';
    }
}

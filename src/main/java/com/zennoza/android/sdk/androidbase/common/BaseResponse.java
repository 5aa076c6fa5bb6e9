package com.zennoza.android.sdk.androidbase.common;

import io.protostuff.Tag;

import java.io.Serializable;

/**
 * Common part of every server response. A code starting with "0" means success; the transport
 * throws on any other code, carrying the message. Its fields take tags below 100; subclasses use
 * 100 and up.
 */
public class BaseResponse implements Serializable {

    /**
     * Java serialization rejects data written under a different value, so change it only on
     * purpose.
     */
    private static final long serialVersionUID = -6797142818284304638L;

    /**
     * Null when the server sends none.
     */
    @Tag(1)
    private String code;
    @Tag(2)
    private String message;

    public BaseResponse() {
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns BaseResponse, so subclass setters go first in a chained call.
     */
    public BaseResponse setCode(String code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public BaseResponse setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}

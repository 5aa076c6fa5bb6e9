package com.zennoza.android.sdk.services.exceptions;

import com.zennoza.android.sdk.common.messaging.StatusCode;

/**
 * Exception {@link StatusCodeWrapperException} is thrown to abort an API call with the given
 * {@link StatusCode}, which the caller then reports as the call's result.
 */
public class StatusCodeWrapperException extends Exception {
    private static final long serialVersionUID = -1519367302254807765L;

    private final StatusCode statusCode;

    /**
     * Creates a {@link StatusCodeWrapperException}
     *
     * @param statusCode The status to report
     */
    public StatusCodeWrapperException(StatusCode statusCode) {
        // A null status gives a null message instead of failing here; otherwise the message reads
        // "code: message".
        super(statusCode == null ? null : statusCode.getCode() + ": " + statusCode.getMessage());
        this.statusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }
}

package com.zennoza.android.sdk.common.internal.serialize.exceptions;

/**
 * Exception {@link SerializationException} is thrown when an object cannot be serialized or
 * inflated.
 */
public class SerializationException extends Exception {
    /**
     * Java serialization checks this id; keep it unchanged.
     */
    private static final long serialVersionUID = -3870442019671950215L;

    /**
     * Creates a {@link SerializationException}
     *
     * @param throwable The throwable to pass to {@link Throwable#Throwable(Throwable)}
     */
    public SerializationException(Throwable throwable) {
        // With only a cause, the message becomes the cause's toString(), or null without a cause.
        super(throwable);
    }

    /**
     * Creates a {@link SerializationException}
     *
     * @param detailMessage The error message to pass to {@link Throwable#Throwable(String)}
     */
    public SerializationException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Creates a {@link SerializationException}
     *
     * @param detailMessage The error message to pass to {@link Throwable#Throwable(String, Throwable)}
     * @param throwable The throwable to pass to {@link Throwable#Throwable(String, Throwable)}
     */
    public SerializationException(String detailMessage, Throwable throwable) {
        // Keeps both the message and the cause, as the serializers use it when wrapping a failure.
        super(detailMessage, throwable);
    }
}

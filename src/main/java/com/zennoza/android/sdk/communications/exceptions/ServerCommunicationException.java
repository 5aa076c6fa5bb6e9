package com.zennoza.android.sdk.communications.exceptions;

/**
 * Exception {@link ServerCommunicationException} is thrown when the exchange with the server failed after
 * a connection was made: an HTTP error, a TLS or protocol failure, or a response that could not be
 * read. Requests failing this way are buffered for a later sync.
 */
public class ServerCommunicationException extends Exception {
    /**
     * A fixed id, because the exception is Serializable through Throwable.
     */
    private static final long serialVersionUID = 8350762299811361726L;

    /**
     * Creates a {@link ServerCommunicationException}
     *
     * @param throwable The throwable to pass to {@link Throwable#Throwable(Throwable)}
     */
    public ServerCommunicationException(Throwable throwable) {
        // The detail message becomes throwable.toString() when the cause is non-null, and null
        // otherwise.
        super(throwable);
    }

    /**
     * Creates a {@link ServerCommunicationException}
     *
     * @param detailMessage The error message to pass to {@link Throwable#Throwable(String)}
     */
    public ServerCommunicationException(String detailMessage) {
        // No cause is set, so getCause returns null.
        super(detailMessage);
    }

    /**
     * Creates a {@link ServerCommunicationException}
     *
     * @param detailMessage The error message to pass to {@link Throwable#Throwable(String, Throwable)}
     * @param throwable The throwable to pass to {@link Throwable#Throwable(String, Throwable)}
     */
    public ServerCommunicationException(String detailMessage, Throwable throwable) {
        // Message and cause are kept separately; the message is not derived from the cause.
        super(detailMessage, throwable);
    }
}

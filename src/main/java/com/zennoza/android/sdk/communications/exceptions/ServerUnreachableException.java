package com.zennoza.android.sdk.communications.exceptions;

/**
 * Exception {@link ServerUnreachableException} is thrown when the server cannot be reached: there is no
 * network, or no connection to the server could be made or kept. Requests failing this way are
 * buffered for a later sync.
 */
public class ServerUnreachableException extends Exception {
    /**
     * Fixed so serialized instances stay readable after the class changes.
     */
    private static final long serialVersionUID = -2748119602345150563L;

    /**
     * Creates a {@link ServerUnreachableException}
     *
     * @param throwable The throwable to pass to {@link Throwable#Throwable(Throwable)}
     */
    public ServerUnreachableException(Throwable throwable) {
        // Wraps the connect, host, route or timeout failure so it stays reachable through
        // getCause().
        super(throwable);
    }

    /**
     * Creates a {@link ServerUnreachableException}
     *
     * @param detailMessage The error message to pass to {@link Throwable#Throwable(String)}
     */
    public ServerUnreachableException(String detailMessage) {
        // For a failure with no cause, for example no network at all, when nothing was tried.
        super(detailMessage);
    }

    /**
     * Creates a {@link ServerUnreachableException}
     *
     * @param detailMessage The error message to pass to {@link Throwable#Throwable(String, Throwable)}
     * @param throwable The throwable to pass to {@link Throwable#Throwable(String, Throwable)}
     */
    public ServerUnreachableException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}

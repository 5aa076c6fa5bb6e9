package com.zennoza.android.sdk.communications.exceptions;

/**
 * Exception {@link ServerStatusCodeException} is thrown when the server answers with a status code
 * that does not start with "0", e.g. "1.IR.UDCM" or "1.ICK.CAR". Such requests are not buffered.
 */
public class ServerStatusCodeException extends Exception {
    private static final long serialVersionUID = 5523090167261540781L;

    /**
     * Kept apart from the message so a failure can be told apart by its code. It holds whatever
     * the server sent, null included.
     */
    private final String code;

    /**
     * Creates a {@link ServerStatusCodeException}
     *
     * @param code    The status code sent by the server
     * @param message The status message sent by the server, returned by {@link #getMessage()}
     */
    public ServerStatusCodeException(String code, String message) {
        super(message);
        // The code does not go into the message, so getMessage() returns only the server's text.
        this.code = code;
    }

    /**
     * @return the status code sent by the server
     */
    public String getCode() {
        return code;
    }
}

package com.zennoza.android.sdk.services.exceptions;

/**
 * Exception {@link FocusSdkInitializationException} is thrown when the Sdk Client is not
 * initialized correctly.
 */
public class FocusSdkInitializationException extends Exception {
    /**
     * Keep this value fixed; a new one makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 4904426977545545097L;

    /**
     * Creates a {@link FocusSdkInitializationException}
     *
     * @param throwable The throwable to pass to {@link Throwable#Throwable(Throwable)}
     */
    public FocusSdkInitializationException(Throwable throwable) {
        // With only a cause, the message becomes the cause's toString(), or null when the cause is
        // null.
        super(throwable);
    }

    /**
     * Creates a {@link FocusSdkInitializationException}
     *
     * @param detailMessage The error message to pass to {@link Throwable#Throwable(String)}
     */
    public FocusSdkInitializationException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Creates a {@link FocusSdkInitializationException}
     *
     * @param detailMessage The error message to pass to {@link Throwable#Throwable(String, Throwable)}
     * @param throwable The throwable to pass to {@link Throwable#Throwable(String, Throwable)}
     */
    public FocusSdkInitializationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }


}

package com.zennoza.android.sdk.services.exceptions;

/**
 * Checked, so callers must catch it or declare it in their own throws clause.
 */
public class FocusInvalidConfigurationException extends Exception {
    /**
     * Fixed value keeps serialized instances readable across builds; changing it breaks
     * deserializing older ones.
     */
    private static final long serialVersionUID = -482236385653011096L;

    /**
     * Creates a {@link FocusInvalidConfigurationException}
     *
     * @param detailMessage The error message to pass to {@link Throwable#Throwable(String)}
     */
    public FocusInvalidConfigurationException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Creates a {@link FocusInvalidConfigurationException}
     *
     * @param detailMessage The error message to pass to {@link Throwable#Throwable(String, Throwable)}
     * @param throwable The error cause to pass to {@link Throwable#Throwable(String, Throwable)}
     */
    public FocusInvalidConfigurationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}

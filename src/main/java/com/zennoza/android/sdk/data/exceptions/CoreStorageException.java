package com.zennoza.android.sdk.data.exceptions;

/**
 * Exception {@link CoreStorageException} is the base of every storage failure.
 */
public class CoreStorageException extends Exception {
    /**
     * Fixed so serialized instances stay readable after the class changes.
     */
    private static final long serialVersionUID = 1615659596466767352L;

    /**
     * Creates a {@link CoreStorageException}
     *
     * @param throwable The throwable to pass to {@link Throwable#Throwable(Throwable)}
     */
    public CoreStorageException(Throwable throwable) {
        // Wraps a lower-level failure; subclasses use this to keep the cause.
        super(throwable);
    }

    /**
     * Creates a {@link CoreStorageException}
     *
     * @param detailMessage The error message to pass to {@link Throwable#Throwable(String)}
     */
    public CoreStorageException(String detailMessage) {
        // Message only; the unknown-class case uses it because it has no cause.
        super(detailMessage);
    }
}

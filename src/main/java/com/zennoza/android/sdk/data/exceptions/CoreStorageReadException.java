package com.zennoza.android.sdk.data.exceptions;

/**
 * Exception {@link CoreStorageReadException} is thrown when stored objects cannot be read.
 */
public class CoreStorageReadException extends CoreStorageException {
    private static final long serialVersionUID = -3058788307337272479L;

    /**
     * Creates a {@link CoreStorageReadException}
     *
     * @param throwable The throwable to pass to {@link Throwable#Throwable(Throwable)}
     */
    public CoreStorageReadException(Throwable throwable) {
        // Only a cause is taken; getMessage() then returns the cause's toString().
        super(throwable);
    }
}

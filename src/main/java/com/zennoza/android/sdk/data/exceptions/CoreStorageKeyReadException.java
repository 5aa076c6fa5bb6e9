package com.zennoza.android.sdk.data.exceptions;

/**
 * Exception {@link CoreStorageKeyReadException} is thrown when the key value of a stored object cannot be read.
 */
public class CoreStorageKeyReadException extends CoreStorageException {
    private static final long serialVersionUID = 2191575365069103949L;

    /**
     * Creates a {@link CoreStorageKeyReadException}
     *
     * @param throwable The throwable to pass to {@link Throwable#Throwable(Throwable)}
     */
    public CoreStorageKeyReadException(Throwable throwable) {
        // Only a cause is taken; getMessage() then returns the cause's toString().
        super(throwable);
    }
}

package com.zennoza.android.sdk.data.exceptions;

/**
 * Exception {@link CoreStorageObjectSaveException} is thrown when an object cannot be saved.
 */
public class CoreStorageObjectSaveException extends CoreStorageException {
    private static final long serialVersionUID = 2897019354774810385L;

    /**
     * Creates a {@link CoreStorageObjectSaveException}
     *
     * @param throwable The throwable to pass to {@link Throwable#Throwable(Throwable)}
     */
    public CoreStorageObjectSaveException(Throwable throwable) {
        // save() throws this, wrapping one of the five failures it catches.
        super(throwable);
    }
}

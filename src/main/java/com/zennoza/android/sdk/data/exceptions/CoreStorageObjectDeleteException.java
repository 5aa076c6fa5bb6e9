package com.zennoza.android.sdk.data.exceptions;

/**
 * Exception {@link CoreStorageObjectDeleteException} is thrown when a stored object cannot be deleted.
 */
public class CoreStorageObjectDeleteException extends CoreStorageException {
    private static final long serialVersionUID = 1001016421294103094L;

    /**
     * Creates a {@link CoreStorageObjectDeleteException}
     *
     * @param throwable The throwable to pass to {@link Throwable#Throwable(Throwable)}
     */
    public CoreStorageObjectDeleteException(Throwable throwable) {
        // delete() wraps every storage failure in this, so the cause may itself be a
        // CoreStorageException.
        super(throwable);
    }
}

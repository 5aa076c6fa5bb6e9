package com.zennoza.android.sdk.data.exceptions;

/**
 * Exception {@link CoreStorageKeyWriteException} is thrown when the key value of a stored object cannot be written.
 */
public class CoreStorageKeyWriteException extends CoreStorageException {
    private static final long serialVersionUID = -4295500321478930739L;

    /**
     * Creates a {@link CoreStorageKeyWriteException}
     *
     * @param throwable The throwable to pass to {@link Throwable#Throwable(Throwable)}
     */
    public CoreStorageKeyWriteException(Throwable throwable) {
        // Has only a cause constructor. The message is the cause's toString(), or null when the
        // cause is null.
        super(throwable);
    }
}

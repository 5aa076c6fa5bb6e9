package com.zennoza.android.sdk.data.exceptions;

/**
 * Exception {@link CoreStorageInitializationException} is thrown when the storage cannot be initialized or is used before {@link com.zennoza.android.sdk.data.DataHelper#initialize}.
 */
public class CoreStorageInitializationException extends CoreStorageException {
    private static final long serialVersionUID = 2132119618617863593L;

    /**
     * Creates a {@link CoreStorageInitializationException}
     *
     * @param throwable The throwable to pass to {@link Throwable#Throwable(Throwable)}
     */
    public CoreStorageInitializationException(Throwable throwable) {
        // Keeps the cause of the failed setup. Catching the base CoreStorageException also catches
        // this.
        super(throwable);
    }
}

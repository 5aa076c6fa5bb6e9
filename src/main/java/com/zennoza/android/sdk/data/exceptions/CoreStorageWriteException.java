package com.zennoza.android.sdk.data.exceptions;

/**
 * Exception {@link CoreStorageWriteException} is thrown when the database cannot be written.
 */
public class CoreStorageWriteException extends CoreStorageException {
    private static final long serialVersionUID = -867520687136257068L;

    /**
     * Creates a {@link CoreStorageWriteException}
     *
     * @param throwable The throwable to pass to {@link Throwable#Throwable(Throwable)}
     */
    public CoreStorageWriteException(Throwable throwable) {
        // Reaches save() callers only inside a CoreStorageObjectSaveException.
        super(throwable);
    }
}

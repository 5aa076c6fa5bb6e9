package com.zennoza.android.sdk.data.exceptions;

/**
 * Exception {@link CoreStorageUnknownClassException} is thrown when a class or table name is not registered with the storage.
 */
public class CoreStorageUnknownClassException extends CoreStorageException {
    private static final long serialVersionUID = -2310006635629486879L;

    /**
     * Creates a {@link CoreStorageUnknownClassException}
     *
     * @param className the class or table name that is not registered
     */
    public CoreStorageUnknownClassException(String className) {
        // The name goes into the message. No cause is kept, so getCause() is null.
        super("Unknown storage class: " + className);
    }
}

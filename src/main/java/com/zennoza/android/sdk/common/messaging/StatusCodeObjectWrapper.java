package com.zennoza.android.sdk.common.messaging;

/**
 * Pairs the status of an operation with the object it produced, which may be null.
 *
 * @param <T> the type of the produced object
 */
public class StatusCodeObjectWrapper<T> {

    /**
     * Both fields are fixed at construction.
     */
    private final StatusCode statusCode;
    private final T wrappedObject;

    /**
     * Neither argument is checked, so a failure may carry an object and a success may carry null;
     * check the status before using the object.
     */
    public StatusCodeObjectWrapper(StatusCode statusCode, T wrappedObject) {
        this.statusCode = statusCode;
        this.wrappedObject = wrappedObject;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public T getWrappedObject() {
        return wrappedObject;
    }

    @Override
    public String toString() {
        return "StatusCodeObjectWrapper{" +
                "statusCode=" + statusCode +
                ", wrappedObject=" + wrappedObject +
                '}';
    }
}

package com.zennoza.android.sdk.common.internal.serialize.exceptions;

/**
 * Exception {@link MalformedSerializerException} is thrown when a serializer class cannot be
 * instantiated. It is unchecked: it means a broken build, not bad data.
 */
public class MalformedSerializerException extends RuntimeException {
    /**
     * Java serialization checks this id; keep it unchanged.
     */
    private static final long serialVersionUID = 6519337425187762381L;

    /**
     * Creates a {@link MalformedSerializerException}
     *
     * @param throwable the reason the serializer could not be instantiated
     * @param serializerClassName the name of the serializer class
     */
    public MalformedSerializerException(Throwable throwable, String serializerClassName) {
        // The cause, InstantiationException or IllegalAccessException from SerializationManager,
        // is kept so the stack trace shows why.
        super("Could not instantiate serializer " + serializerClassName, throwable);
    }
}

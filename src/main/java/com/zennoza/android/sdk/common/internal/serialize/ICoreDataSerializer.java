package com.zennoza.android.sdk.common.internal.serialize;

import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;

/**
 * Turns objects into bytes and back. Implementations need a public no-argument constructor.
 */
public interface ICoreDataSerializer {

    /**
     * @param o the object to serialize
     * @return the serialized bytes
     * @throws SerializationException if the object cannot be serialized
     */
    byte[] serialize(Object o) throws SerializationException;

    /**
     * @param type the class of the object to build
     * @param data the serialized bytes
     * @param <T> the type of the object
     * @return a new object of the given type holding the serialized data
     * @throws SerializationException if the bytes cannot be inflated into the type
     */
    <T> T inflate(Class<T> type, byte[] data) throws SerializationException;
}

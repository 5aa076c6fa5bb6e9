/*
 * Writes an object with ObjectOutputStream into a byte array and reads it back with
 * ObjectInputStream, casting the result to the requested type. Null input, I/O errors, unknown
 * classes and runtime failures all become a SerializationException.
 */
package com.zennoza.android.sdk.common.internal.serialize.plugins;

import com.zennoza.android.sdk.common.internal.serialize.ICoreDataSerializer;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serializes objects with Java object serialization; the objects must be
 * {@link java.io.Serializable}.
 */
public class JavaObjectSerializer implements ICoreDataSerializer {

    public JavaObjectSerializer() {
    }

    @Override
    public byte[] serialize(Object o) throws SerializationException {
        if (o == null) {
            throw new SerializationException("Cannot serialize a null object");
        }

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(o);
            // Closing flushes the stream's internal buffer into the byte array; reading the bytes
            // before this could miss the last written data.
            out.close();
            return bytes.toByteArray();
        } catch (IOException | RuntimeException e) {
            throw new SerializationException("Could not serialize " + o.getClass().getName(), e);
        }
    }

    @Override
    public <T> T inflate(Class<T> type, byte[] data) throws SerializationException {
        if (type == null || data == null) {
            throw new SerializationException("Cannot inflate " + (type == null ? "without a type" : type.getName() + " from null data"));
        }

        try {
            // The constructor already reads the stream header, so empty or corrupt data fails here
            // with an IOException that is wrapped below.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                // A stored object of another class makes cast throw ClassCastException, which is
                // wrapped like the other failures.
                return type.cast(in.readObject());
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            throw new SerializationException("Could not inflate " + type.getName(), e);
        }
    }
}

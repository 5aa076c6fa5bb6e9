package com.zennoza.android.sdk.common.internal.serialize.plugins;

import com.zennoza.android.sdk.common.internal.serialize.ICoreDataSerializer;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;

import io.protostuff.LinkedBuffer;
import io.protostuff.ProtostuffIOUtil;
import io.protostuff.Schema;
import io.protostuff.runtime.RuntimeSchema;

/**
 * Serializes objects with Protostuff runtime schemas (protobuf-compatible binary format). The
 * fields of a class must carry {@link io.protostuff.Tag} on all or none of them, superclass fields
 * included; static and transient fields are skipped. A field typed with an abstract class holds
 * its concrete class in the output, so polymorphic fields survive a round trip.
 */
public class ProtostuffSerializer implements ICoreDataSerializer {

    public ProtostuffSerializer() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public byte[] serialize(Object o) throws SerializationException {
        if (o == null) {
            throw new SerializationException("Cannot serialize a null object");
        }

        // A buffer per call: a LinkedBuffer must not be shared between threads.
        LinkedBuffer buffer = LinkedBuffer.allocate(LinkedBuffer.DEFAULT_BUFFER_SIZE);
        try {
            // The schema is built from the runtime class, not a declared type, so inflate must be
            // given that same concrete class to read the bytes back. Protostuff caches the schema
            // per class.
            Schema<Object> schema = (Schema<Object>) RuntimeSchema.getSchema(o.getClass());
            return ProtostuffIOUtil.toByteArray(o, schema, buffer);
        } catch (RuntimeException e) {
            // Schema creation errors, such as mixed use of Tag on a class's fields, and write
            // errors both surface as SerializationException.
            throw new SerializationException("Could not serialize " + o.getClass().getName(), e);
        } finally {
            // Runs on success and failure alike. The buffer is never used again after this call.
            buffer.clear();
        }
    }

    @Override
    public <T> T inflate(Class<T> type, byte[] data) throws SerializationException {
        if (type == null || data == null) {
            throw new SerializationException("Cannot inflate " + (type == null ? "without a type" : type.getName() + " from null data"));
        }

        try {
            Schema<T> schema = RuntimeSchema.getSchema(type);
            // newMessage creates the instance. mergeFrom sets only the fields present in the data,
            // so empty data yields a fresh instance with no field set.
            T message = schema.newMessage();
            ProtostuffIOUtil.mergeFrom(data, message, schema);
            return message;
        } catch (RuntimeException e) {
            throw new SerializationException("Could not inflate " + type.getName(), e);
        }
    }
}

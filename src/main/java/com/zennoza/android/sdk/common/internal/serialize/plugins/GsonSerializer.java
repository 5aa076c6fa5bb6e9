/*
 * Turns objects into UTF-8 JSON bytes with Gson and back, wrapping null input and any Gson runtime
 * failure in a SerializationException so callers handle one checked type.
 */
package com.zennoza.android.sdk.common.internal.serialize.plugins;

import com.google.gson.Gson;
import com.zennoza.android.sdk.common.internal.serialize.ICoreDataSerializer;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;

import java.nio.charset.StandardCharsets;

/**
 * Serializes objects as JSON with Gson, encoded in UTF-8.
 */
public class GsonSerializer implements ICoreDataSerializer {

    /**
     * Each serializer owns its Gson; the manager builds a new serializer per call.
     */
    private final Gson gson = new Gson();

    public GsonSerializer() {
    }

    @Override
    public byte[] serialize(Object o) throws SerializationException {
        if (o == null) {
            throw new SerializationException("Cannot serialize a null object");
        }

        try {
            // Gson errors, such as on a type it cannot write, arrive as runtime exceptions and are
            // wrapped with the class name.
            return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            throw new SerializationException("Could not serialize " + o.getClass().getName(), e);
        }
    }

    @Override
    public <T> T inflate(Class<T> type, byte[] data) throws SerializationException {
        if (type == null || data == null) {
            throw new SerializationException("Cannot inflate " + (type == null ? "without a type" : type.getName() + " from null data"));
        }

        try {
            // The bytes are decoded as UTF-8, matching serialize; fromJson can still return null,
            // for example for the JSON text null.
            return gson.fromJson(new String(data, StandardCharsets.UTF_8), type);
        } catch (RuntimeException e) {
            throw new SerializationException("Could not inflate " + type.getName(), e);
        }
    }
}

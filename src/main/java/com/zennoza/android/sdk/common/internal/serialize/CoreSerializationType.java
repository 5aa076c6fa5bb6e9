package com.zennoza.android.sdk.common.internal.serialize;

import com.zennoza.android.sdk.common.internal.serialize.plugins.GsonSerializer;
import com.zennoza.android.sdk.common.internal.serialize.plugins.JavaObjectSerializer;
import com.zennoza.android.sdk.common.internal.serialize.plugins.ProtostuffSerializer;

/**
 * The serialization formats and the serializer class of each.
 */
public enum CoreSerializationType {
    /** JSON through Gson, UTF-8 encoded. */
    GsonSerialize(GsonSerializer.class),
    /** Protostuff runtime schemas; fields are mapped by their {@link io.protostuff.Tag}. */
    ProtostuffSerialize(ProtostuffSerializer.class),
    /** Java object serialization; the objects must be {@link java.io.Serializable}. */
    JavaObjectSerialize(JavaObjectSerializer.class);

    /**
     * SerializationManager builds this class by reflection; without a public no-argument
     * constructor it fails with MalformedSerializerException. Moving a table to another type
     * leaves its rows in the old format unreadable.
     */
    private final Class<? extends ICoreDataSerializer> serializer;

    CoreSerializationType(Class<? extends ICoreDataSerializer> serializer) {
        this.serializer = serializer;
    }

    /**
     * @return the serializer class, which has a public no-argument constructor
     */
    public Class<? extends ICoreDataSerializer> getSerializer() {
        return serializer;
    }
}

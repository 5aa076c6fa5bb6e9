package com.zennoza.android.sdk.common.internal.serialize;

import com.zennoza.android.sdk.common.internal.serialize.exceptions.MalformedSerializerException;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;

/**
 * Serializes stored objects with the serializer registered for their table. The tables are
 * described by the {@link ISerializationMetaDataProvider} (DataHelper), which is set when the
 * storage is initialized.
 */
public class SerializationManager {

    /**
     * Volatile so a provider set on one thread is seen by the others without locking.
     */
    private volatile ISerializationMetaDataProvider metaDataProvider;

    private SerializationManager() {
    }

    public static SerializationManager getInstance() {
        return SingletonHolder.instance;
    }

    public void setMetaDataProvider(ISerializationMetaDataProvider metaDataProvider) {
        this.metaDataProvider = metaDataProvider;
    }

    /**
     * @param o the object to serialize
     * @param tableName the table the object is stored in
     * @return the serialized bytes
     * @throws SerializationException if the object is null, the table is unknown or the
     * serializer fails
     */
    public byte[] serialize(Object o, String tableName) throws SerializationException {
        // Checked here so the message names the table, before any provider lookup.
        if (o == null) {
            throw new SerializationException("Cannot serialize a null object for table " + tableName);
        }

        return getSerializer(getMetaDataProvider(), tableName).serialize(o);
    }

    /**
     * @param tableName the table the bytes were read from
     * @param data the serialized bytes
     * @return a new object of the table's class, never null
     * @throws SerializationException if there are no bytes (a row written after a failed
     * serialization), the table is unknown or the bytes cannot be inflated
     */
    public Object inflate(String tableName, byte[] data) throws SerializationException {
        // An empty array counts as no data, the same as null.
        if (data == null || data.length == 0) {
            throw new SerializationException("No serialized data stored for table " + tableName);
        }

        // Read once into a local, so every lookup in this call uses the same provider even if it
        // is replaced meanwhile.
        ISerializationMetaDataProvider provider = getMetaDataProvider();
        // An unknown serialization type fails here, before the class lookup.
        ICoreDataSerializer serializer = getSerializer(provider, tableName);

        Class<?> type = provider.getClassForTableName(tableName);
        if (type == null) {
            throw new SerializationException("No class registered for table " + tableName);
        }

        Object inflated = serializer.inflate(type, data);
        // Gson, for example, gives null for the JSON text null; callers are promised a non-null
        // object.
        if (inflated == null) {
            throw new SerializationException("Nothing inflated for table " + tableName);
        }

        return inflated;
    }

    private ISerializationMetaDataProvider getMetaDataProvider() throws SerializationException {
        ISerializationMetaDataProvider provider = this.metaDataProvider;

        if (provider == null) {
            throw new SerializationException("No serialization metadata provider set, the storage is not initialized");
        }

        return provider;
    }

    /**
     * A new serializer per call, as the serializers hold no shared state.
     */
    private ICoreDataSerializer getSerializer(ISerializationMetaDataProvider provider, String tableName)
            throws SerializationException {
        CoreSerializationType serializationType = provider.getSerializationType(tableName);
        if (serializationType == null) {
            throw new SerializationException("No serialization type registered for table " + tableName);
        }

        Class<? extends ICoreDataSerializer> serializerClass = serializationType.getSerializer();
        try {
            // A new serializer per call; GsonSerializer, for example, builds a new Gson each time.
            return serializerClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            // Unchecked, so it escapes the throws clause and reaches the caller as a broken build.
            throw new MalformedSerializerException(e, serializerClass.getName());
        }
    }

    /**
     * The instance is created on the first getInstance call; class initialisation makes this
     * thread-safe without locking.
     */
    private static class SingletonHolder {
        final static SerializationManager instance = new SerializationManager();
    }
}

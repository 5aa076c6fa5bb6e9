package com.zennoza.android.sdk.common.internal.serialize;

/**
 * Tells the {@link SerializationManager} how the objects of a table are serialized.
 */
public interface ISerializationMetaDataProvider {

    /**
     * @param className the table name
     * @return the serialization type of the table, or null if the table is unknown
     */
    CoreSerializationType getSerializationType(String className);

    /**
     * @param o an object
     * @return the registered class of the object, or null
     */
    Class<?> getClassForObject(Object o);

    /**
     * @param tableName the table name
     * @return the class stored in the table, or null if the table is unknown
     */
    Class<?> getClassForTableName(String tableName);
}

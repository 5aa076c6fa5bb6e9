package com.zennoza.android.sdk.data.annotations;

import com.zennoza.android.sdk.common.internal.serialize.CoreSerializationType;
import com.zennoza.android.sdk.data.core.CoreStorageObject;

/**
 * Reads the {@link FocusDataObject} settings of a stored class.
 */
public class FocusDataObjectAnnotationLoader {

    /**
     * Static helpers only.
     */
    private FocusDataObjectAnnotationLoader() {
    }

    /**
     * Gets the table name of a stored class: the annotation's tableName, or the simple class name
     * when that is empty. The name goes unquoted into SQL, so it must stay free of dots.
     *
     * @param c the stored class
     * @param annotation the class's annotation, may be null
     * @return the table name
     */
    public static String getClassName(Class<? extends CoreStorageObject> c, FocusDataObject annotation) {
        // An empty tableName, the annotation default, falls back to the class name. So does a
        // class without the annotation.
        if (annotation != null && annotation.tableName() != null && annotation.tableName().length() > 0) {
            return annotation.tableName();
        }

        // Simple name only, so stored classes with the same simple name in different packages map
        // to the same table.
        return c.getSimpleName();
    }

    /**
     * Gets the serialization type of a stored class. Every stored class is written with
     * Protostuff (its fields carry {@link io.protostuff.Tag}).
     *
     * @param annotation the class's annotation
     * @return {@link CoreSerializationType#ProtostuffSerialize}
     */
    public static CoreSerializationType getSerializationType(FocusDataObject annotation) {
        // The annotation is not read; every class gets the same type.
        return CoreSerializationType.ProtostuffSerialize;
    }
}

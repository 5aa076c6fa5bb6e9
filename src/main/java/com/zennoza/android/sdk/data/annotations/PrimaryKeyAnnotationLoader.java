package com.zennoza.android.sdk.data.annotations;

import java.lang.reflect.Field;

/**
 * Finds the key field of a stored class.
 */
public class PrimaryKeyAnnotationLoader {

    /** The key name of a class without a {@link PrimaryKey} field. */
    private static final String DEFAULT_KEY_FIELD_NAME = "id";

    private PrimaryKeyAnnotationLoader() {
    }

    /**
     * @param declaredFields the declared fields of a stored class
     * @return the name of the field marked with {@link PrimaryKey}, or "id" when there is none
     */
    public static String getPrimaryKey(Field[] declaredFields) {
        // A null array is treated like a class with no key field.
        if (declaredFields != null) {
            for (Field f : declaredFields) {
                // With several marked fields, the first in array order wins.
                if (f.getAnnotation(PrimaryKey.class) != null) {
                    return f.getName();
                }
            }
        }

        return DEFAULT_KEY_FIELD_NAME;
    }
}

package com.zennoza.android.sdk.data.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a {@link com.zennoza.android.sdk.data.core.CoreStorageObject} subclass as stored by
 * {@link com.zennoza.android.sdk.data.DataHelper}. The class must also sit in one of the packages
 * listed in {@link com.zennoza.android.sdk.data.settings.GeneratedSettings#packageNamesToScan}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FocusDataObject {

    /**
     * The database the objects are stored in. "private" is the only database there is.
     */
    String database() default "private";

    /**
     * The table name. Empty means the simple name of the annotated class.
     */
    String tableName() default "";
}

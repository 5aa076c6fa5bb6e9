package com.zennoza.android.sdk.data.core;

import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.annotations.FocusDataObject;
import com.zennoza.android.sdk.data.annotations.FocusDataObjectAnnotationLoader;
import com.zennoza.android.sdk.data.annotations.PrimaryKeyAnnotationLoader;
import com.zennoza.android.sdk.data.exceptions.CoreStorageException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageInitializationException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageKeyReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageObjectDeleteException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageObjectSaveException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageUnknownClassException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageWriteException;

import io.protostuff.Tag;

import java.io.Serializable;
import java.util.UUID;

/**
 * The base of every object stored through {@link DataHelper}. A subclass needs
 * {@link FocusDataObject}, a package listed in
 * {@link com.zennoza.android.sdk.data.settings.GeneratedSettings}, a getter and a setter for each
 * declared field that is not {@link com.zennoza.android.sdk.data.annotations.Ignore}d, and
 * {@link Tag}s from 200 upwards on its fields (tags below 100 belong to this class).
 *
 * <p>A subclass without a {@link com.zennoza.android.sdk.data.annotations.PrimaryKey} field is
 * keyed by {@link #getId()}. Every new object gets a random UUID as its id, so such a row can be
 * replaced by saving the same object again and deleted by key. An object read from storage takes
 * its id from the row's key.
 */
public abstract class CoreStorageObject implements Serializable {

    /**
     * Fixed so serialized instances stay readable after the class changes.
     */
    private static final long serialVersionUID = -4452391709867130917L;

    /** The row key of subclasses without a PrimaryKey field. */
    @Tag(1)
    private String id;

    protected CoreStorageObject() {
        // Set here so a key exists before the first save. Two new objects share a row only if
        // one's id is set to the other's.
        this.id = UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }

    /**
     * On a class keyed by id, a new id makes the next save write a new row; the row under the old
     * id stays.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the table name of this class: the {@link FocusDataObject#tableName()} or the simple
     * class name
     */
    public String getTableName() {
        // FocusDataObject is not @Inherited, so a subclass without its own annotation uses its
        // simple name, not its parent's table.
        return FocusDataObjectAnnotationLoader.getClassName(getClass(), getClass().getAnnotation(FocusDataObject.class));
    }

    /**
     * @return the value of the key field, the row key
     * @throws CoreStorageException if the storage is not initialized or the key cannot be read
     */
    public String getKeyFieldValue() throws CoreStorageException {
        return DataHelper.getInstance().getKeyFieldValue(this);
    }

    /**
     * @return the name of the key field, "id" for a class without a PrimaryKey field
     * @throws CoreStorageInitializationException if the storage is not initialized
     */
    public String getKeyFieldName() throws CoreStorageInitializationException {
        // The key name the helper has for the table comes first. When it has none, the class's
        // fields are scanned.
        String keyFieldName = DataHelper.getInstance().getKeyFieldName(getTableName());

        if (keyFieldName == null) {
            // Only fields declared on this class are scanned, so a PrimaryKey field in a
            // superclass is not found and "id" is returned.
            keyFieldName = PrimaryKeyAnnotationLoader.getPrimaryKey(getClass().getDeclaredFields());
        }

        return keyFieldName;
    }

    /**
     * @param key the value to write to the key field
     * @throws CoreStorageException if the storage is not initialized or the key cannot be written
     */
    public void setKeyFieldValue(String key) throws CoreStorageException {
        DataHelper.getInstance().setKeyFieldValue(this, key);
    }

    /**
     * Called on an object just inflated from storage, before its key is restored from the row.
     * This class keeps no metadata besides the key, which the caller restores, so there is
     * nothing to do here.
     */
    public void loadMetaData() {
    }

    /**
     * Inserts this object, or replaces the stored object with the same key.
     *
     * @throws CoreStorageObjectSaveException if the object cannot be saved
     */
    public void save() throws CoreStorageObjectSaveException {
        try {
            // Insert or replace by key. Each listed failure is wrapped, so callers handle one
            // exception type.
            DataHelper.getInstance().put(this);
        } catch (CoreStorageInitializationException |
                 CoreStorageKeyReadException |
                 CoreStorageUnknownClassException |
                 CoreStorageWriteException |
                 SerializationException e) {
            // The cause stays attached for diagnosis.
            throw new CoreStorageObjectSaveException(e);
        }
    }

    /**
     * Deletes the stored object with this object's key.
     *
     * @return the number of rows deleted, 0 when none was stored under this key
     * @throws CoreStorageObjectDeleteException if the object cannot be deleted
     */
    public int delete() throws CoreStorageObjectDeleteException {
        try {
            // Any storage failure is wrapped; a missing row is not a failure.
            return DataHelper.getInstance().remove(this);
        } catch (CoreStorageException e) {
            throw new CoreStorageObjectDeleteException(e);
        }
    }
}

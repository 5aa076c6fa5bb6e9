/*
 * Keeps the storage metadata for every CoreStorageObject class in the private database, and hands
 * reads, writes and deletes to one FocusSqlHelper. initialize runs init once on the singleton.
 * init scans the configured packages for @FocusDataObject classes and fills the class-name-keyed
 * maps with each class's class object, primary key field, getters and setters, database name and
 * serialization type. It then registers itself with SerializationManager and opens the database.
 * Public calls turn a class or an object into a table name through these maps, pick the helper
 * with getDatabaseType and pass the work on. Callers must get the object through getInstance,
 * which refuses until init has finished.
 */
package com.zennoza.android.sdk.data;

import android.content.Context;

import com.zennoza.android.sdk.common.internal.serialize.CoreSerializationType;
import com.zennoza.android.sdk.common.internal.serialize.ISerializationMetaDataProvider;
import com.zennoza.android.sdk.common.internal.serialize.SerializationManager;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.CollectionUtils;
import com.zennoza.android.sdk.common.internal.utils.FocusClassLoader;
import com.zennoza.android.sdk.data.annotations.FocusDataObject;
import com.zennoza.android.sdk.data.annotations.FocusDataObjectAnnotationLoader;
import com.zennoza.android.sdk.data.annotations.Ignore;
import com.zennoza.android.sdk.data.annotations.PrimaryKeyAnnotationLoader;
import com.zennoza.android.sdk.data.core.CoreStorageObject;
import com.zennoza.android.sdk.data.core.FocusSqlHelper;
import com.zennoza.android.sdk.data.exceptions.CoreStorageException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageInitializationException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageKeyReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageKeyWriteException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageUnknownClassException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageWriteException;
import com.zennoza.android.sdk.data.settings.GeneratedSettings;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handles the storage of CoreStorageObjects in the private database.
 */
public class DataHelper implements ISerializationMetaDataProvider {

    private FocusSqlHelper privateDatabaseHelper;

    private DataHelper() {}

    /**
     * NoSuchMethodException and IOException from init come back wrapped in
     * CoreStorageInitializationException. Any other Throwable is printed only in debuggable builds
     * and otherwise dropped, so the caller sees no error. In that case isInitialized can still
     * return false afterwards.
     */
    public static void initialize(Context applicationContext) throws CoreStorageInitializationException {
        try {
            SingletonHolder.instance.init(applicationContext);
        } catch (NoSuchMethodException|IOException nsme) {
            throw new CoreStorageInitializationException(nsme);
        } catch (Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Becomes true only after the database helper was built, so it is false after a failed or
     * skipped init.
     */
    public static boolean isInitialized() {
        return SingletonHolder.instance.hasBeenInitialized.get();
    }

    /**
     * Checks the flag so that callers never get an instance whose maps or database helper were
     * left half built.
     */
    public static DataHelper getInstance() throws CoreStorageInitializationException {
        DataHelper instance = SingletonHolder.instance;

        if (false == instance.hasBeenInitialized.get()) {
            throw new CoreStorageInitializationException(new IllegalStateException("DataHelper object has not been initialized !"));
        }

        return instance;
    }

    /**
     * synchronized, together with the flag check below, means concurrent initialize calls run the
     * scan at most once when it succeeds. If an earlier attempt returned without setting the flag,
     * a later call scans again and overwrites the map entries under the same keys.
     */
    private synchronized void init(Context applicationContext) throws NoSuchMethodException, IOException {
        // Prevent initializing this twice
        if (this.hasBeenInitialized.get()) {
            return;
        }

        // Keeps a mapping from table name to keyField name for the Private database
        Map<String, String> privateDatabaseTableNameToKeyNameMap = new HashMap<>();
        // Must be set before loadDataObjectClasses, which passes this context to the class
        // scanner.
        this.applicationContext = applicationContext;

        this.loadDataObjectClasses(privateDatabaseTableNameToKeyNameMap);

        // Registration happens before the database is opened. If construction below fails, this
        // object stays registered as the metadata provider even though the flag stays false.
        SerializationManager.getInstance().setMetaDataProvider(this);

        try {
            // The name "private" must match the database value that loadClass stores and that
            // getDatabaseType compares against. The key map holds only the classes annotated for
            // that database.
            privateDatabaseHelper = new FocusSqlHelper(applicationContext, "private", 8, privateDatabaseTableNameToKeyNameMap);

            this.hasBeenInitialized.set(true);
        } catch(IllegalStateException e) {
            // The rethrown IllegalStateException is unchecked, so it reaches initialize, where the
            // Throwable handler catches it and prints it only in debuggable builds.
            throw e;
        } catch(VerifyError e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }

            // Returns without setting the flag, so getInstance keeps throwing until a later
            // initialize succeeds.
            return;
        } catch(Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }

            return;
        }
    }

    /**
     * Gets an object based on an id.
     * @param tableName the table name
     * @param id the object id
     * @return a new object based on the data stored under the specified id
     */
    public CoreStorageObject get(String tableName, String id)
            throws SerializationException, CoreStorageUnknownClassException, CoreStorageReadException {
        try{
            // getDatabaseType already throws for unregistered table names. The null check below
            // also turns a missing helper into CoreStorageUnknownClassException.
            FocusSqlHelper sqlHelper = getDatabaseType(tableName);

            if(null == sqlHelper) {
                throw new CoreStorageUnknownClassException(tableName);
            }

            return sqlHelper.get(id, tableName);
        } catch (CoreStorageUnknownClassException | CoreStorageReadException | SerializationException e) {
            throw e;
        } catch(Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }

            return null;
        }
    }

    /**
     *
     * @param c the class to be loaded from the database
     * @param id the CoreStorageObject's id
     * @param <T> the return type
     * @return a new object based on the data stored under the specified id
     */
    public <T extends CoreStorageObject> T get(Class<T> c, String id)
            throws SerializationException, CoreStorageUnknownClassException, CoreStorageReadException {
        try{
            // Linear scan over the registered table names. The first entry whose class equals c
            // decides the table, so a class registered under two names resolves to whichever one
            // the HashMap iterates first.
            for (String tableName : this.classNameToClassMap.keySet()) {
                Class<? extends CoreStorageObject> mapClass = this.classNameToClassMap.get(tableName);
                if (mapClass.equals(c)) {
                    // Unchecked cast: the object comes from the table mapped to c, so it has type
                    // T unless the helper returns another type.
                    return (T) this.get(tableName, id);
                }
            }
        } catch (CoreStorageUnknownClassException | CoreStorageReadException | SerializationException e) {
            throw e;
        } catch(Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
        }

        // Reached when no table maps to c, and also when an unexpected Throwable was swallowed
        // above, so both cases look like an unknown class.
        throw new CoreStorageUnknownClassException(c.getName());
    }

    /**
     * Gets a range of objects based on where they were stored.
     *
     * @param c the class to be loaded from the database
     * @param page request's page number
     * @param pageSize request's page size
     */
    public <T extends CoreStorageObject> List<T> getAll(Class<T> c, int page, int pageSize)
            throws CoreStorageUnknownClassException, CoreStorageReadException {
        try {
            String tableName = getTableName(c);

            // The cast through the raw List turns the helper's list into List<T> without a runtime
            // check. A null helper produces a NullPointerException, which the Throwable handler
            // turns into a null result.
            return (List<T>) (List) getDatabaseType(tableName).getAll(tableName, page, pageSize);
        } catch (CoreStorageUnknownClassException | CoreStorageReadException e) {
            throw e;
        } catch(Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Gets a range of objects based on where they were stored.
     * @deprecated use getAll(Class c, int page, int pageSize) instead
     *
     * @param c the class to be loaded from the database
     */
    @Deprecated
    public <T extends CoreStorageObject> List<T> getAll(Class<T> c)
            throws CoreStorageUnknownClassException, CoreStorageReadException {
        try {
            String tableName = getTableName(c);

            // Same cast as the paged overload, but asks the helper for the table without page
            // limits.
            return (List<T>) (List) getDatabaseType(tableName).getAll(tableName);
        } catch (CoreStorageUnknownClassException | CoreStorageReadException e) {
            throw e;
        } catch(Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }

            return null;
        }
    }

    public long getCoreStorageObjectsCount(Class<? extends CoreStorageObject> c)
            throws CoreStorageUnknownClassException {
        try {
            String tableName = getTableName(c);

            // On unexpected failure the method returns 0, so a zero count can also mean the count
            // could not be read.
            return getDatabaseType(tableName).getCount(tableName);
        } catch (CoreStorageUnknownClassException e) {
            throw e;
        } catch(Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }

            return 0;
        }
    }

    /**
     * Saves an object based on where they should be stored.
     * @param object the object to be put in the database
     */
    public void put(CoreStorageObject object)
            throws CoreStorageKeyReadException, SerializationException, CoreStorageUnknownClassException, CoreStorageWriteException {
        try {
            // Upsert means an existing row with the same key is replaced and otherwise a new one
            // is written. The table comes from the object itself, not from its Java class.
            getDatabaseType(object.getTableName()).upsert(object);
        } catch (CoreStorageUnknownClassException |
                 CoreStorageKeyReadException  |
                 CoreStorageWriteException    |
                 SerializationException e) {
            throw e;
        } catch(Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Removes an object based on where it should be stored.
     * @param object the object to be removed from the database
     */
    public int remove(CoreStorageObject object) throws CoreStorageException {
        try {
            // Returns the helper's int result. Unexpected non-storage failures give 0 instead of
            // an exception.
            return getDatabaseType(object.getTableName()).remove(object);
        } catch (CoreStorageException e) {
            throw e;
        } catch(Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }

            return 0;
        }
    }

    /**
     * Removes all objects of a certain class that are older than a specific timestamp.
     * @param timestamp the timestamp for all objects that are older than it
     * @param c the class to be loaded from the database
     */
    public void removeOlder(Class<? extends CoreStorageObject> c, long timestamp)
            throws CoreStorageUnknownClassException {
        try {
            String tableName = getTableName(c);

            FocusSqlHelper focusSqlHelper = getDatabaseType(tableName);

            // Deleting comes first and vacuuming second, so the vacuum can reclaim the space the
            // deleted rows used.
            focusSqlHelper.removeOldObjects(tableName, timestamp);
            focusSqlHelper.vacuumDatabase();
        } catch (CoreStorageUnknownClassException e) {
            throw e;
        } catch(Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Removes all objects of a certain class.
     * @param c the class to be loaded from the database
     */
    public void removeAll(Class<? extends CoreStorageObject> c)
            throws CoreStorageUnknownClassException {
        try {
            // Long.MAX_VALUE as the cutoff makes any realistic stored timestamp count as older, so
            // the whole table is cleared and then vacuumed.
            this.removeOlder(c, Long.MAX_VALUE);
        } catch (CoreStorageUnknownClassException e) {
            throw e;
        } catch(Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Removes all objects of a certain class and saves the new object.
     * @param coreObjectClass the class whose stored objects are removed
     */
    public void removeAndSave(Class<? extends CoreStorageObject> coreObjectClass, CoreStorageObject newObject)
            throws CoreStorageUnknownClassException, SerializationException, CoreStorageKeyReadException, CoreStorageWriteException {
        try {
            String  tableName      = this.getTableName(coreObjectClass);
            FocusSqlHelper focusSqlHelper = getDatabaseType(tableName);

            // Table clearing and the save are handed together to the helper. The table is chosen
            // from coreObjectClass, not from newObject.getTableName().
            focusSqlHelper.removeAndSaveObject(tableName, newObject);
        } catch (CoreStorageUnknownClassException |
                 CoreStorageKeyReadException      |
                 CoreStorageWriteException        |
                 SerializationException e) {
            throw e;
        } catch(Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Erase deleted objects from the database.
     */
    public void initiateCleanCycle() {
        // Null is the marker the private overload maps to privateDatabaseHelper.
        initiateCleanCycle(null);
    }

    /**
     * Erase deleted objects from the private database.
     */
    public void initiateCleanCycle(boolean usePrivatePreferences) {
        // The flag is not read, so this does the same work as the no-argument version.
        initiateCleanCycle(this.privateDatabaseHelper);
    }

    /**
     * Vacuums the given helper, or the private one when null is passed. Any failure, including a
     * helper left null by a failed init, is only printed in debuggable builds.
     */
    private void initiateCleanCycle(FocusSqlHelper focusSqlHelper) {
        try {
            if (focusSqlHelper != null) {
                focusSqlHelper.vacuumDatabase();
            }
            else {
                this.privateDatabaseHelper.vacuumDatabase();
            }
        } catch(Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Gets the value for the key field on the CoreStorageObject embeded object definition
     * @param coreStorageObject the embeded object to get the key field from
     * @return the value of the key field or null if not found
     */
    public String getKeyFieldValue(CoreStorageObject coreStorageObject) throws CoreStorageException {
        String toReturn = null;

        try {
            // The table name is also the key in all the metadata maps filled by loadClass.
            String className = coreStorageObject.getTableName();

            // Throws for classes that were never registered. An empty map, where every field
            // carries @Ignore, skips the lookup and yields null.
            Map<String, Method> propertyNameToGetterMethodMap = this.getPropertyNameToGetterMethodMap(className);

            if (false == CollectionUtils.isEmpty(propertyNameToGetterMethodMap)) {
                String keyFieldName = this.classNameToPrimaryKeyFieldNameMap.get(className);
                Method keyGetterMethod = propertyNameToGetterMethodMap.get(keyFieldName);

                // A primary key field named "id" with no generated getter falls back to
                // CoreStorageObject.getId(). Any other key field without a getter is an error.
                if (keyGetterMethod == null) {
                    if (keyFieldName.equals("id")) {
                        toReturn = coreStorageObject.getId();
                    }
                    else {
                        throw new CoreStorageKeyReadException(new IllegalStateException("No getter found for the primary key !"));
                    }
                }
                else {
                    try {
                        // A getter that returns a non-String value fails the cast with
                        // ClassCastException. The inner catch wraps it in
                        // CoreStorageKeyReadException, like any failure of invoke.
                        toReturn = (String) keyGetterMethod.invoke(coreStorageObject);
                    } catch (final Exception e) {
                        throw new CoreStorageKeyReadException(e);
                    }
                }
            }
        } catch (CoreStorageException e) {
            throw e;
        } catch(Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
        }

        return toReturn;
    }

    /**
     * Returns the cached map that loadMethods built. It throws instead of returning null so that
     * callers can tell an unregistered class from a class with no persisted fields.
     */
    public Map<String, Method> getPropertyNameToGetterMethodMap(String tableName) throws IllegalStateException, CoreStorageException {
        Map<String, Method> toReturn = this.classNameToPropertyNameToGetterMethodMap.get(tableName);

        if (toReturn != null) {
            return toReturn;
        }

        throw new CoreStorageException(new IllegalStateException("No properties found on class " + tableName));
    }

    public Map<String, Method> getPropertyNameToSetterMethodMap(String tableName) throws CoreStorageException {
        Map<String, Method> toReturn = this.classNameToPropertyNameToSetterMethodMap.get(tableName);

        if (toReturn != null) {
            return toReturn;
        }

        throw new CoreStorageException(new IllegalStateException("No properties found on class " + tableName));
    }

    @Override
    public CoreSerializationType getSerializationType(String className) {
        try {
            CoreSerializationType toReturn = this.classNameToSerializationTypeMap.get(className);

            // Protostuff is replaced by Java object serialization when BaseContextUtils reports a
            // JRE version below 7. An unregistered class name returns null, and an unexpected
            // error falls back to Gson.
            if (toReturn == CoreSerializationType.ProtostuffSerialize && BaseContextUtils.getJreVersion() < 7) {
                return CoreSerializationType.JavaObjectSerialize;
            }

            return toReturn;
        } catch(Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }

            return CoreSerializationType.GsonSerialize;
        }
    }

    @Override
    public Class<?> getClassForObject(Object o) {
        try {
            // Looks up by the runtime class's JVM name, so it matches only classes whose
            // registered name equals that name. A null argument throws NullPointerException inside
            // the try and yields null.
            return this.classNameToClassMap.get(o.getClass().getName());
        } catch(Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }

            return null;
        }
    }

    @Override
    public Class getClassForTableName(String tableName) {
        return this.classNameToClassMap.get(tableName);
    }

    public String getKeyFieldName(String tableName) {
        return this.classNameToPrimaryKeyFieldNameMap.get(tableName);
    }

    /**
     * Sets the key value for an embeded object by calling the setter on the objects key field declaration (if there is one !)
     * @param keylessObject the embeded CoreStorageObject to set the key value on
     * @param key the key value to write
     * @throws CoreStorageException
     */
    public void setKeyFieldValue(CoreStorageObject keylessObject, String key) throws CoreStorageException {
        try {
            String className = keylessObject.getTableName();

            Map<String, Method> propertyNameToSetterMethodMap = this.getPropertyNameToSetterMethodMap(className);

            if (false == CollectionUtils.isEmpty(propertyNameToSetterMethodMap)) {
                String keyFieldName = this.classNameToPrimaryKeyFieldNameMap.get(className);
                Method keySetterMethod = propertyNameToSetterMethodMap.get(keyFieldName);

                // Unlike getKeyFieldValue, a missing setter for a key field not named "id" is not
                // an error: the object is left unchanged and the method returns quietly.
                if (keySetterMethod == null) {
                    if (keyFieldName.equals("id")) {
                        keylessObject.setId(key);
                    }
                }
                else {
                    try {
                        // Reflection failures, including a key value that does not fit the
                        // setter's parameter type, surface as CoreStorageKeyWriteException.
                        keySetterMethod.invoke(keylessObject, key);
                    } catch (final Exception e) {
                        throw new CoreStorageKeyWriteException(e);
                    }
                }
            }
        } catch (CoreStorageException e) {
            throw e;
        } catch(Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Gets the DatabaseHelper by name.
     * @param className the class name
     * @return the database helper
     * @throws CoreStorageUnknownClassException the exception thrown when no database helper is found for the class
     */
    private FocusSqlHelper getDatabaseType(String className)
            throws CoreStorageUnknownClassException {
        // The database name is the annotation's database value stored by loadClass. Only "private"
        // has a helper, so classes annotated for any other database are treated as unknown.
        String databaseName = this.classNameToDatabaseNameMap.get(className);

        if(databaseName == null) {
            throw new CoreStorageUnknownClassException(className);
        }

        if (databaseName.equals("private")) {
            return this.privateDatabaseHelper;
        }
        else throw new CoreStorageUnknownClassException(className);
    }

    private void loadDataObjectClasses(Map<String, String> privateDatabaseTableNameToKeyNameMap) throws NoSuchMethodException, IOException {
        try {
            // The package list comes from GeneratedSettings. Classes the scanner returns without
            // @FocusDataObject are skipped below.
            Set<Class<? extends CoreStorageObject>> allStorageObjectClasses = new FocusClassLoader<CoreStorageObject>().find(GeneratedSettings.packageNamesToScan, this.applicationContext);

            for(final Class<? extends CoreStorageObject> potentialStorageClass : allStorageObjectClasses) {
                FocusDataObject annotation = potentialStorageClass.getAnnotation(FocusDataObject.class);

                if (annotation != null) {
                    this.loadClass(potentialStorageClass, annotation, privateDatabaseTableNameToKeyNameMap);
                }
            }
        }
        catch (NoSuchMethodException|IOException e) {
            // Only these two exceptions abort initialization. Any other Throwable stops the scan
            // silently, and the classes already loaded remain registered.
            throw e;
        }
        catch(Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
        }
    }

    private void loadClass(final Class<? extends CoreStorageObject> thisClass,
                           final FocusDataObject annotation,
                           final Map<String, String> privateDatabaseTableNameToKeyNameMap) throws NoSuchMethodException {
        try {
            // The name from FocusDataObjectAnnotationLoader is the key in every metadata map and
            // the table name used for storage.
            final String specifiedClassName       = FocusDataObjectAnnotationLoader.getClassName(thisClass, annotation);
            // Null for any other database, so those classes get metadata but no entry in the key
            // map handed to FocusSqlHelper.
            final Map<String, String> whichMap    = annotation.database().equals("private") ? privateDatabaseTableNameToKeyNameMap : null;
            // This entry and the primary key entry are written before loadMethods. If loadMethods
            // throws, they remain while the database and serialization entries are missing, and
            // init then aborts through initialize.
            this.classNameToClassMap.put(specifiedClassName, thisClass);

            final Field[] allNativeFieldArray       = thisClass.getDeclaredFields();
            // The primary key is taken from the class's own declared fields only, so fields
            // inherited from superclasses are not considered.
            final String primaryKeyFieldName      = PrimaryKeyAnnotationLoader.getPrimaryKey(allNativeFieldArray);

            this.classNameToPrimaryKeyFieldNameMap.put(specifiedClassName, primaryKeyFieldName);

            this.loadMethods(thisClass, allNativeFieldArray, specifiedClassName);

            // get the database they need to insert into
            final String databaseType = annotation.database();
            this.classNameToDatabaseNameMap.put(specifiedClassName, databaseType);
            this.classNameToSerializationTypeMap.put(specifiedClassName, FocusDataObjectAnnotationLoader.getSerializationType(annotation));

            // only classes stored in the private database get a key mapping
            if (whichMap != null) {
                whichMap.put(specifiedClassName, primaryKeyFieldName);
            }
        } catch (NoSuchMethodException nsme) {
            throw nsme;
        } catch(Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Builds a getter map and a setter map for every non-ignored declared field. They are stored
     * only after every field resolved, so a class is never cached with partial accessors.
     */
    private void loadMethods(final Class<? extends CoreStorageObject> thisClass,
                             final Field[] allNativeFieldArray,
                             final String specifiedClassName) throws NoSuchMethodException {
        try {
            final Map<String, Method> propertyNameToGetterMethodMap = new HashMap<>();
            final Map<String, Method> propertyNameToSetterMethodMap = new HashMap<>();

            for(final Field f : allNativeFieldArray) {

                // Every field without the @Ignore annotation is persisted.
                final boolean isIgnored = f.getAnnotation(Ignore.class) != null;
                if (isIgnored) {
                    continue;
                }

                // Every persisted field needs a getter and a setter; getDeclaredMethod throws if one is missing.
                {
                    final String fieldName = f.getName();

                    // The accessor name is "get" plus the field name with its first letter
                    // upper-cased, for example field userName gives getUserName. Locale.ROOT keeps
                    // the case mapping independent of the device language. getDeclaredMethod
                    // searches only methods declared on this class.
                    final Method getterMethod = thisClass.getDeclaredMethod("get" +
                            fieldName.substring(0, 1).toUpperCase(Locale.ROOT) + fieldName.substring(1));

                    if (getterMethod == null) {
                        throw new NoSuchMethodException("Getter for property " + fieldName + " not implemented in class " + thisClass);
                    }

                    propertyNameToGetterMethodMap.put(fieldName, getterMethod);

                    // The setter must take exactly the field's declared type: for a field "count"
                    // of type int, setCount(int) is looked up, and setCount(Integer) would not
                    // match.
                    final Method setterMethod = thisClass.getDeclaredMethod("set" +
                            fieldName.substring(0, 1).toUpperCase(Locale.ROOT) + fieldName.substring(1), f.getType());

                    if (setterMethod == null) { // see above
                        throw new NoSuchMethodException("Setter for property " + fieldName + " not implemented in class " + thisClass);
                    }
                    propertyNameToSetterMethodMap.put(fieldName, setterMethod);
                }
            }

            // The maps are published under the same specified name that loadClass uses for the
            // other metadata.
            this.classNameToPropertyNameToGetterMethodMap.put(specifiedClassName, propertyNameToGetterMethodMap);
            this.classNameToPropertyNameToSetterMethodMap.put(specifiedClassName, propertyNameToSetterMethodMap);
        } catch (NoSuchMethodException nsme) {
            throw nsme;
        } catch(Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Same linear scan as get(Class, String): the first registered name whose class equals c is
     * used, and no match ends in CoreStorageUnknownClassException.
     */
    private String getTableName(Class<? extends CoreStorageObject> c) throws CoreStorageUnknownClassException {
        try{
            for (String tableName : this.classNameToClassMap.keySet()) {
                Class<? extends CoreStorageObject> mapClass = this.classNameToClassMap.get(tableName);
                if (mapClass.equals(c)) {
                    return tableName;
                }
            }
        } catch(Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
        }

        throw new CoreStorageUnknownClassException(c.getName());
    }

    /**
     * The holder class is initialized on first access, and the JVM runs that initialization once,
     * so every caller shares the same DataHelper.
     */
    private static class SingletonHolder {
        final static DataHelper instance = new DataHelper();
    }

    /**
     * Keyed by specified class name (the table name), then by field name. The values are the
     * accessor methods that getKeyFieldValue and setKeyFieldValue invoke.
     */
    private final Map<String, Map<String, Method>> classNameToPropertyNameToGetterMethodMap = new HashMap<>();
    private final Map<String, Map<String, Method>> classNameToPropertyNameToSetterMethodMap = new HashMap<>();
    /**
     * Maps each table name to its annotation's database value. getDatabaseType reads it, and only
     * the value "private" resolves to a helper.
     */
    private final Map<String, String>              classNameToDatabaseNameMap               = new HashMap<>();
    private final Map<String, String>              classNameToPrimaryKeyFieldNameMap        = new HashMap<>();
    /**
     * Read by getSerializationType, which SerializationManager calls after init registers this
     * object.
     */
    private final Map<String, CoreSerializationType>             classNameToSerializationTypeMap          = new HashMap<>();
    /**
     * Maps each table name to its storage class. It is the only map the class-based lookups scan,
     * so a class is unknown to them until loadClass has added it here.
     */
    private final Map<String, Class<? extends CoreStorageObject>> classNameToClassMap                      = new HashMap<>();
    /**
     * Set only at the end of a successful init. getInstance and isInitialized read it without
     * taking the init lock.
     */
    private final AtomicBoolean                    hasBeenInitialized          = new AtomicBoolean();
    private       Context                          applicationContext;
}

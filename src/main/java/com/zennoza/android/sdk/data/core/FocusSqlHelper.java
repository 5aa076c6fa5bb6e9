/*
 * Stores serialized objects in SQLite, one table per entry of a map from table name to key column,
 * each table holding a VARCHAR(64) primary key, an INTEGER time_stamp and a BLOB of the object.
 * Writes, deletes and counting go through runInTransaction, which opens the database, retries a
 * failed open and commits only when the task completes. The single-key and list reads open a
 * readable database themselves. Each operation closes the database and the helper when it finishes
 * outside a transaction, so the next call reopens it. Most failures are caught and only printed in
 * debuggable builds.
 */
package com.zennoza.android.sdk.data.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennoza.android.sdk.common.internal.serialize.SerializationManager;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.MalformedSerializerException;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.data.exceptions.CoreStorageException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageKeyReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageKeyWriteException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageWriteException;
import com.zennoza.android.sdk.data.utils.ServerDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FocusSqlHelper extends SQLiteOpenHelper {
    /**
     * Table name to key column name; the reference passed to the constructor is kept, and every
     * SQL statement here takes its table list and key column from it.
     */
    private final Map<String, String> tableNameToKeyMap;

    /**
     * The factory argument is null, so SQLite's default cursors are used; the version decides
     * which of onCreate, onUpgrade or onDowngrade runs when the database is first opened.
     */
    public FocusSqlHelper(Context pContext, String pDatabaseName, int pDatabaseVersion, Map<String, String> sharedDatabaseTableNameToKeyNameMap) {
        super(pContext, pDatabaseName, null, pDatabaseVersion);

        tableNameToKeyMap = sharedDatabaseTableNameToKeyNameMap;

        SQLiteDatabase db = null;
        try {
            // Opening here makes SQLiteOpenHelper run its create or version callbacks at
            // construction rather than at the first read or write.
            db = getReadableDatabase();

            // If we are on the private database and this table doesn't already exist we need to create the tables.

            if (pDatabaseName.equals("private") && !isTableExists(db , "DataContainer"))
            {
                runCreateIfNotExistsQuery(db);
            }
        } catch (SQLiteException | IllegalStateException ex) {
            // An open failure is only logged, so a helper can be built even when the database
            // cannot be opened yet.
            if (BaseContextUtils.isDebuggable()) {
                ex.printStackTrace();
            }
        } finally {
            try{
                // A database still inside a transaction is left open so that transaction is not
                // cut off; close() also releases the helper's cached connection.
                if (db != null && db.isOpen() && !db.inTransaction()) {
                    db.close();
                    close();
                }
            }catch (Throwable ex){

            }
        }
    }

    /**
     * Overriding this keeps SQLiteOpenHelper's default downgrade, which throws, from failing the
     * open; tables that already exist are kept as they are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        runCreateIfNotExistsQuery(sqLiteDatabase);
    }

    /**
     * Creates one table per map entry; the same call backs both version callbacks below.
     */
    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        runCreateIfNotExistsQuery(sqLiteDatabase);
    }

    /**
     * No table is dropped or altered on upgrade; CREATE TABLE IF NOT EXISTS only adds tables that
     * are missing.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        runCreateIfNotExistsQuery(sqLiteDatabase);
    }

    /**
     * Returns false for a null name, a null or closed database, a missing row or any error, so a
     * false result can also mean the check itself failed.
     */
    protected boolean isTableExists(SQLiteDatabase db, String tableName)
    {
        Cursor cursor = null;

        try {
          if (tableName== null || db== null || !db.isOpen())
          {
              return false;
          }

          // sqlite_master holds one row per schema object; filtering on type 'table' ignores
          // indexes or views with the same name.
          cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", tableName});

          if (!cursor.moveToFirst())
          {
              return false;
          }

          int count = cursor.getInt(0);

          cursor.close();

          // The name is matched exactly, so the count is 0 or 1.
          return count> 0;
       } catch (Throwable pErr) {
            if(BaseContextUtils.isDebuggable()) {
                pErr.printStackTrace();
            }

            return false;
        } finally {
            try {
                if(cursor!= null)
                    cursor.close();

            } catch (Throwable pErr) {
                if (BaseContextUtils.isDebuggable()) {
                    pErr.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns -1 when the table is not in the map or the counting transaction fails, so -1 means
     * "unknown" rather than "empty".
     */
    public long getCount(final String tableName) {
        if (!tableNameToKeyMap.containsKey(tableName)) {
            return -1;
        }

        // A one-element array lets the anonymous task write a result the enclosing method can
        // read.
        final long[] count = {-1};

        try {
            runInTransaction(false, new TransactionTask() {
                @Override
                public void run() throws SerializationException {
                    // The table name is concatenated into the SQL, so only names present in the
                    // map reach this query.
                    count[0] = targetDb.compileStatement("SELECT COUNT(*) FROM " + tableName).simpleQueryForLong();
                }
            });
        } catch (CoreStorageWriteException |
                 CoreStorageReadException ex) {
            if (BaseContextUtils.isDebuggable()) {
                ex.printStackTrace();
            }
        } catch (Throwable pErr) {
            if (BaseContextUtils.isDebuggable()) {
                pErr.printStackTrace();
            }
        }

        // Still -1 if runInTransaction threw before or inside the task.
        return count[0];
    }

    /**
     * Although errors are declared, all are caught and logged here; null is returned both when no
     * row matches and when the read fails.
     */
    public synchronized CoreStorageObject get(String pKey, String pTableName) throws
            SerializationException, CoreStorageReadException {

        // An unmapped table gives a null key column, and the query then fails inside the catch-all
        // below.
        String keyFieldName = tableNameToKeyMap.get(pTableName);

        final CoreStorageObject[] coreStorageObject = {null};
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = getReadableDatabase();

            // The key column is the primary key, so at most one row matches.
            cursor = db.query(pTableName, new String[]{keyFieldName, "serialized_object"}, keyFieldName + " = ?", new String[]{pKey}, null, null, null);
            if (cursor.moveToFirst()) {

                // The key read from the row is passed on so an object whose own key is null, or is
                // named id, gets the stored one.
                coreStorageObject[0] = inflateObjectWithKeyCompensation(pTableName, cursor.getString(cursor.getColumnIndex(keyFieldName)), cursor.getBlob(cursor.getColumnIndex("serialized_object")));
            }

            cursor.close();
        } catch (CoreStorageKeyReadException | CoreStorageKeyWriteException | SQLiteException | IllegalStateException pErr) {
            if (BaseContextUtils.isDebuggable()) {
                pErr.printStackTrace();
            }
        } catch (Throwable pErr) {
            if (BaseContextUtils.isDebuggable()) {
                pErr.printStackTrace();
            }
        } finally {
            try{
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null && db.isOpen() && !db.inTransaction()) {
                    db.close();
                    close();
                }
            } catch (Throwable pErr) { }
        }

        return coreStorageObject[0];
    }

    /**
     * Pages start at 0; for pageNumber 2 and pageSize 20 the limit clause is "40,20", which skips
     * 40 rows and returns the next 20.
     */
    public synchronized List<CoreStorageObject> getAll(final String pTableName, final int pageNumber, final int pageSize) throws CoreStorageReadException {
        List<CoreStorageObject> coreStorageObjects = new ArrayList<>();

        String keyFieldName = tableNameToKeyMap.get(pTableName);
        SQLiteDatabase db = null;
        Cursor cursor = null;

        // Falls back to a writable handle when the readable one cannot be opened; if both fail, db
        // stays null and an empty list is returned.
        try {
            db = getReadableDatabase();
        } catch (Throwable pErr) {
            if (BaseContextUtils.isDebuggable()) {
                pErr.printStackTrace();
            }

            try {
                db = getWritableDatabase();
            } catch (Throwable error) {
                if (BaseContextUtils.isDebuggable())
                    pErr.printStackTrace();
            }
        }

        try {
            if (db != null && db.isOpen()) {
                // No ORDER BY is given, so the page boundaries follow SQLite's scan order.
                cursor = db.query(pTableName, new String[]{keyFieldName, "serialized_object"}, null, null, null, null, null, ((pageNumber * pageSize)) + "," + pageSize);

                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {

                        // inflateObjectWithKeyCompensation can return null, so the list may
                        // contain null entries.
                        coreStorageObjects.add(inflateObjectWithKeyCompensation(pTableName, cursor.getString(cursor.getColumnIndex(keyFieldName)), cursor.getBlob(cursor.getColumnIndex("serialized_object"))));

                        cursor.moveToNext();
                    }
                }

                cursor.close();
            }
        } catch (SerializationException | CoreStorageKeyReadException | CoreStorageKeyWriteException | SQLiteException | IllegalStateException pErr) {
            // Storage and serialization failures reach the caller as CoreStorageReadException;
            // rows already read are dropped.
            throw new CoreStorageReadException(pErr);
        } catch (Throwable pErr) {
            if (BaseContextUtils.isDebuggable()) {
                pErr.printStackTrace();
            }
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }

                // inTransaction() can throw IllegalStateException on a closed handle; that case
                // counts as outside a transaction so the close is still tried.
                boolean isInTransaction = false;

                try {
                    isInTransaction =  db.inTransaction();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    isInTransaction = false;
                }

                if (db != null && db.isOpen() && !isInTransaction) {
                    db.close();
                    close();
                }
            } catch (Throwable e) { }
        }

        return coreStorageObjects;
    }

    /**
     * Reads the whole table at once and inflates each blob without restoring the key from the row,
     * unlike the paged variant.
     */
    @Deprecated
    public synchronized List<CoreStorageObject> getAll(String pTableName) throws CoreStorageReadException {
        List<CoreStorageObject> coreStorageObjects = new ArrayList<>();

        String keyFieldName = tableNameToKeyMap.get(pTableName);
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = getReadableDatabase();
            cursor = db.query(pTableName, new String[]{keyFieldName, "serialized_object"}, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    // The key column is selected but not read; each object keeps whatever key its
                    // blob holds.
                    coreStorageObjects.add((CoreStorageObject) SerializationManager.getInstance().inflate(pTableName, cursor.getBlob(cursor.getColumnIndex("serialized_object"))));
                    cursor.moveToNext();
                }
            }

            cursor.close();
        } catch (SerializationException | SQLiteException | IllegalStateException | MalformedSerializerException pErr) {
            if (BaseContextUtils.isDebuggable()) {
                pErr.printStackTrace();
            }
            // Known storage and serialization failures are logged and then raised as
            // CoreStorageReadException; others are logged and the partial list returned.
            throw new CoreStorageReadException(pErr);
        }catch (Throwable pErr) {
            if (BaseContextUtils.isDebuggable()) {
                pErr.printStackTrace();
            }
        } finally {
            try{
                if (cursor != null) {
                    cursor.close();
                }

                if (db != null && db.isOpen() && !db.inTransaction()) {
                    db.close();
                    close();
                }
            }catch (Throwable e){
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }
        }

        return coreStorageObjects;
    }

    /**
     * Serialization errors are rethrown as SerializationException; a failed write is only logged,
     * so the caller is not told the row was not stored.
     */
    public void upsert(final CoreStorageObject pCoreStorageObject) throws
            SerializationException, CoreStorageKeyReadException, CoreStorageWriteException {
        final String tableName = pCoreStorageObject.getTableName();

        byte[] serializedObject = null;

        try {
            // The object's own table name picks the serializer as well as the target table.
            serializedObject = SerializationManager.getInstance().serialize(pCoreStorageObject, pCoreStorageObject.getTableName());
        } catch (MalformedSerializerException e) {
            if(BaseContextUtils.isDebuggable())
                e.printStackTrace();
            throw new SerializationException(e);
        } catch (Throwable error){
            if(BaseContextUtils.isDebuggable())
                error.printStackTrace();
            throw new SerializationException(error);
        }

        // A failed serialization throws above, so no row is written with a NULL blob.
        final byte[] finalSerializedObject = serializedObject;

        // Stays null if the object cannot report its key; the row is then written with a null key.
        final String[] keyFieldValue = {null};

        try {
            keyFieldValue[0] = pCoreStorageObject.getKeyFieldValue();

        } catch (CoreStorageException e) {
            if(BaseContextUtils.isDebuggable())
                e.printStackTrace();
        }

        try {
            // Runs on a writable handle; runInTransaction commits only if the statement completes.
            runInTransaction(true, new TransactionTask() {
                @Override
                public void run() {
                    // INSERT OR REPLACE swaps out any row with the same primary key, and
                    // time_stamp is set from ServerDate at write time, not taken from the object.
                    targetDb.execSQL("INSERT OR REPLACE INTO " + tableName + " (" + tableNameToKeyMap.get(tableName) + ", time_stamp, serialized_object) VALUES (?,?,?);", new Object[]{keyFieldValue[0], ServerDate.getInstance(null).getTime(), finalSerializedObject});
                }
            });
        } catch (CoreStorageReadException ex) {
            // A read-side failure is not expected on a writable task and is only logged.
            if (BaseContextUtils.isDebuggable()) {
                ex.printStackTrace();
            }
        } catch (Throwable pErr) {
            if (BaseContextUtils.isDebuggable()) {
                pErr.printStackTrace();
            }
        }
    }

    /**
     * Unlike the overload below, a failure to read the object's key propagates as
     * CoreStorageException.
     */
    public int remove(CoreStorageObject pCoreStorageObject) throws CoreStorageException {

        return remove(pCoreStorageObject.getTableName(), pCoreStorageObject.getKeyFieldValue());
    }

    /**
     * Returns the number of rows deleted: 0 or 1 for a primary key, and 0 when the transaction
     * fails.
     */
    public int remove(final String tableName, final String key) {
        final int[] deletedRecords = {0};

        try {
            runInTransaction(true, new TransactionTask() {
                @Override
                public void run() {

                    // An unmapped table gives "null = ?" as the condition, which matches no row.
                    deletedRecords[0] = targetDb.delete(tableName, tableNameToKeyMap.get(tableName) + " = ?", new String[]{key});
                }
            });
        } catch (CoreStorageWriteException |
                 CoreStorageReadException ex) {
            if (BaseContextUtils.isDebuggable()) {
                ex.printStackTrace();
            }
        } catch (Throwable pErr) {
            if (BaseContextUtils.isDebuggable()) {
                pErr.printStackTrace();
            }
        }

        return deletedRecords[0];
    }

    /**
     * Deletes every row whose time_stamp is below threshold, on the same scale that upsert stores
     * with ServerDate.
     */
    public void removeOldObjects(final String tableName, final long threshold) {
        try {
            runInTransaction(true, new TransactionTask() {
                @Override
                public void run() {
                    // Rows with a NULL time_stamp compare as unknown and are kept.
                    targetDb.execSQL("DELETE FROM " + tableName + " WHERE time_stamp < ?", new Object[]{threshold});
                }
            });
        } catch (CoreStorageWriteException |
                 CoreStorageReadException ex) {
            if (BaseContextUtils.isDebuggable()) {
                ex.printStackTrace();
            }
        } catch (Throwable pErr) {
            if (BaseContextUtils.isDebuggable()) {
                pErr.printStackTrace();
            }
        }
    }

    /**
     * The table comes from the argument, not from the object; failures of any kind are only
     * logged, so the declared exceptions are never thrown from here.
     */
    public void removeAndSaveObject(final String pTableName, CoreStorageObject pNewCoreStorageObject) throws
            SerializationException, CoreStorageKeyReadException, CoreStorageWriteException {
        byte[] serializedObject = new byte[0];
        final String[] keyFieldValue = {null};

        try {
            serializedObject = SerializationManager.getInstance().serialize(pNewCoreStorageObject, pTableName);

            keyFieldValue[0] = pNewCoreStorageObject.getKeyFieldValue();

            final byte[] finalSerializedObject = serializedObject;

            runInTransaction(true, new TransactionTask() {
                @Override
                public void run() throws Exception {
                    // A bound of Long.MAX_VALUE removes every row with a non-null time_stamp below
                    // it, clearing the table before the new object goes in.
                    targetDb.execSQL("DELETE FROM " + pTableName + " WHERE time_stamp < ?", new Object[]{Long.MAX_VALUE});
                    // Both statements share one transaction, so if the insert fails the delete is
                    // rolled back too and the old rows remain.
                    targetDb.execSQL("INSERT OR REPLACE INTO " + pTableName + " (" + tableNameToKeyMap.get(pTableName) + ", time_stamp, serialized_object) VALUES (?,?,?);", new Object[]{keyFieldValue[0], ServerDate.getInstance(null).getTime(), finalSerializedObject});
                }
            });
        } catch (MalformedSerializerException | CoreStorageException e) {
            if(BaseContextUtils.isDebuggable())
                e.printStackTrace();
        } catch (Throwable pErr) {
            if (BaseContextUtils.isDebuggable()) {
                pErr.printStackTrace();
            }
        }
    }

    /**
     * VACUUM cannot run inside a transaction in SQLite, so it is issued directly rather than
     * through runInTransaction.
     */
    public synchronized void vacuumDatabase() {
        try {
            SQLiteDatabase db = getWritableDatabase();

            db.execSQL("VACUUM;");

            if (db != null && db.isOpen() && !db.inTransaction()) {
                db.close();
            }

            // close() releases the helper's cached connection even when the handle itself was left
            // open above.
            close();
        } catch (IllegalStateException pErr) {
            if (BaseContextUtils.isDebuggable()) {
                pErr.printStackTrace();
            }
        } catch (Throwable pErr) {
            if (BaseContextUtils.isDebuggable()) {
                pErr.printStackTrace();
            }
        }
    }

    /**
     * Makes up to five attempts: an open or begin failure waits 1 ms and counts one attempt; a
     * task exception is wrapped as a write or read exception by the writable flag and ends the
     * loop.
     */
    public synchronized void runInTransaction(boolean writable, TransactionTask transactionTask) throws
            CoreStorageWriteException, CoreStorageReadException {
        SQLiteDatabase targetDatabase = null;

        boolean transactionCleared = false;

        int retryCount = 0;

        // An interrupt set before an attempt also ends the loop, and the check at the end reports
        // the task as not run.
        while (!transactionCleared && !Thread.currentThread().isInterrupted() && retryCount < 5) {
            try {
                // Either handle may throw, for example when the file cannot be opened; that lands
                // in the retry branch below.
                targetDatabase = writable ? getWritableDatabase() : getReadableDatabase();

                // The task reads the database from this setter, so it must happen before run().
                transactionTask.setTargetDb(targetDatabase);

                targetDatabase.beginTransaction();
            } catch (RuntimeException ignore) {
                try {
                    // A 1 ms pause between attempts; with five attempts the wait stays only a few
                    // milliseconds.
                    Thread.sleep(1);
                    retryCount++;
                    continue;
                } catch (InterruptedException e1) {
                    // An interrupt during the pause ends the retries; the task has not run.
                    break;
                }
            }

            try {
                // setTransactionSuccessful is reached only if run() returns normally.
                transactionTask.run();
                targetDatabase.setTransactionSuccessful();
            } catch (Exception ex) {
                if (writable) {
                    throw new CoreStorageWriteException(ex);
                } else {
                    throw new CoreStorageReadException(ex);
                }
            } finally {
                // The database is cleaned up whether the task succeeded or threw.
                if (targetDatabase != null) {
                    try {
                        if (targetDatabase.isOpen() && targetDatabase.inTransaction()) {
                            // The transaction is marked successful only once the task has run
                            // through; if it threw, whatever it wrote before failing is rolled
                            // back here.
                            targetDatabase.endTransaction();

                            // Only the outermost transaction closes the handle; a nested one
                            // leaves it for the enclosing caller.
                            if (!targetDatabase.inTransaction()) {
                                targetDatabase.close();
                            }
                        } else if (!targetDatabase.inTransaction()) {
                            // The transaction was lost; retry the task
                            retryCount++;
                            continue;
                        }
                    } catch (SQLiteDiskIOException ignore) {
                    } catch (Throwable pErr) {
                        if (BaseContextUtils.isDebuggable()) {
                            pErr.printStackTrace();
                        }
                    } finally {
                        try {
                            close();
                        } catch (Throwable pErr) {
                            if (BaseContextUtils.isDebuggable()) {
                                pErr.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Reaching here means the task ran and its transaction was ended, so the loop stops.
            retryCount++;
            transactionCleared = true;
        }

        // Opening the database or beginning the transaction kept failing, or the thread was
        // interrupted: the task has not run through, which the caller is told.
        if (!transactionCleared) {
            // The flag chooses the exception type so callers can tell write failures from read
            // failures.
            if (writable) {
                throw new CoreStorageWriteException(new IllegalStateException("Transaction not run"));
            }
            throw new CoreStorageReadException(new IllegalStateException("Transaction not run"));
        }
    }

    /**
     * Returns null when the serializer is malformed or the object's key or metadata cannot be
     * handled; other serialization errors propagate.
     */
    private CoreStorageObject inflateObjectWithKeyCompensation(String pTableName, String pDefaultKeyFieldValue, byte[] serializedObject) throws
            SerializationException, CoreStorageKeyReadException, CoreStorageKeyWriteException {
        CoreStorageObject coreStorageObject = null;
        try {
            coreStorageObject = (CoreStorageObject) SerializationManager.getInstance().inflate(pTableName, serializedObject);

            coreStorageObject.loadMetaData();

            // Objects whose key is named id, in any letter case, always take the key stored in the
            // row, even when they carry their own value.
            if (coreStorageObject.getKeyFieldValue() == null || coreStorageObject.getKeyFieldName().equalsIgnoreCase("id")) {
                coreStorageObject.setKeyFieldValue(pDefaultKeyFieldValue);
            }

        } catch (MalformedSerializerException e) {
            if(BaseContextUtils.isDebuggable())
                e.printStackTrace();
        } catch (CoreStorageException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }

        // metadata is loaded before the key check, since getKeyFieldName depends on it.
        return coreStorageObject;
    }

    /**
     * Each mapped table is created once and existing ones are left untouched, so this is safe to
     * call from every open path; a failure stops the loop and is only logged, leaving later tables
     * uncreated.
     */
    protected void runCreateIfNotExistsQuery(SQLiteDatabase sqLiteDatabase) {
        try {
            for (String tableName : tableNameToKeyMap.keySet()) {
                // Every table shares this layout: the mapped key column as a 64-character primary
                // key, a numeric time_stamp used for age-based deletes, and the serialized blob.
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + tableNameToKeyMap.get(tableName) + " VARCHAR(64) PRIMARY KEY, time_stamp INTEGER, serialized_object BLOB);");
            }
        } catch (Throwable pErr) {
            if (BaseContextUtils.isDebuggable()) {
                pErr.printStackTrace();
            }
        }
    }
}

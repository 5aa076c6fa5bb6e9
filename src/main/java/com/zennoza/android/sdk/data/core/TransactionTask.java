package com.zennoza.android.sdk.data.core;

import android.database.sqlite.SQLiteDatabase;

/**
 * A unit of work that {@link FocusSqlHelper#runInTransaction(boolean, TransactionTask)} runs
 * inside a transaction on {@link #targetDb}.
 */
public abstract class TransactionTask {

    /** The database the transaction is open on, set before {@link #run()} is called. */
    protected SQLiteDatabase targetDb;

    /**
     * The helper sets this before run(). Without it targetDb is null and run() has no database.
     */
    public void setTargetDb(SQLiteDatabase targetDb) {
        this.targetDb = targetDb;
    }

    /**
     * Does the work on {@link #targetDb}.
     *
     * @throws Exception any failure, reported by the helper as a read or write exception
     */
    public abstract void run() throws Exception;
}

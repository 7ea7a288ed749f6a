/*
 * Runs caller-supplied work inside one transaction on a database file chosen by name, opening it
 * through the shared DatabaseHelper with that helper's key.
 */
package com.quanefen.sight.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * SQLiteDatabase のトランザクション用処理
 */
public class Transaction<T> {
    public interface Runner<T> {
        T run(SQLiteDatabase db);
    }

    /**
     * Returns null for an unknown file name or when the runner throws. A thrown exception is
     * printed, and setTransactionSuccessful is skipped, so endTransaction rolls the work back.
     */
    public T run(Context context, String dbFileName, Runner<T> runner) {
        T result = null;
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context, dbFileName);
        if (null != dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase(dbHelper.getPassword());
            // NORMAL locking mode releases the file lock at the end of each transaction instead of
            // holding it for the connection's lifetime.
            db.rawExecSQL("PRAGMA main.locking_mode = NORMAL");
            db.beginTransaction();
            try {
                result = runner.run(db);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                System.err.println(e.getMessage());
            } finally {
                db.endTransaction();
            }
        }
        return result;
    }

    /**
     * Closes the database connection shared through the cached helper, which affects every user of
     * that file.
     */
    public void close(Context context, String dbFileName) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context, dbFileName);
        if (null != dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase(dbHelper.getPassword());
            db.close();
        }
    }
}

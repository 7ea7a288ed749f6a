/*
 * Holds the SQLCipher database handle and the bound-parameter cap that the DAO subclasses use to
 * size batch inserts.
 */
package com.quanefen.sight.db.dao;

import net.sqlcipher.database.SQLiteDatabase;

public class BaseDao {

    protected static final Integer MAX_VARIABLE_NUMBER = 999;

    protected SQLiteDatabase db;

    public BaseDao(SQLiteDatabase db) {
        this.db = db;
    }
}

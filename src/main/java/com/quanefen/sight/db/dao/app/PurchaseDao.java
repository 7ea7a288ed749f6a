/*
 * Records in-app purchases by transactionId, with each product allowed at most once through the
 * UNIQUE productId, and marks when a purchase is finished. register adds or refreshes a row,
 * finish sets the flag and delete removes the row, all located by transactionId. find looks up by
 * productId instead.
 */
package com.quanefen.sight.db.dao.app;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.model.PurchaseInfo;

import net.sqlcipher.database.SQLiteDatabase;

public class PurchaseDao extends BaseDao {
    private static final String TABLE_NAME = "t_purchase";

    public PurchaseDao(SQLiteDatabase db) {
        super(db);
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + "("
                + "transactionId          TEXT PRIMARY KEY NOT NULL,"
                + "productId              TEXT UNIQUE NOT NULL,"
                + "finished               BOOLEAN NOT NULL DEFAULT 0" // SQLiteにはboolean型がないため数値にしている
                + ");");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public PurchaseInfo find(String productId) {
        Cursor c = db.query(TABLE_NAME, null, "productId = ?", new String[] { productId }, null, null, null);

        try {
            if (c.moveToFirst()) {
                return new PurchaseInfo(
                    c.getString(c.getColumnIndex("productId")),
                    c.getString(c.getColumnIndex("transactionId")),
                    // SQLiteにはboolean型がない（と言うより0: false, 0以外: true）ためtrueとして判定するのは1のみ
                    c.getInt(c.getColumnIndex("finished")) == 1
                );
            } else {
                return null;
            }

        } finally {
           c.close();
        }
    }

    public int count() {
        Cursor c = db.rawQuery("SELECT count(*) FROM " + TABLE_NAME, null);
        try {
            // count(*) always gives one row, so the 0 fallback only covers an empty cursor.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public boolean register(String productId, String transactionId) {
        ContentValues values = new ContentValues();
        values.put("transactionId", transactionId);
        values.put("productId", productId);

        // Insert comes first. On a conflict with the transactionId key or the productId column,
        // CONFLICT_IGNORE returns -1 and the update by transactionId rewrites that row. If the
        // conflict came from a productId held under another transactionId, the update matches
        // nothing and the result is false. finished is not in values, so it keeps its stored
        // value.
        return db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1
                || db.update(TABLE_NAME, values, "transactionId = ?", new String[]{ transactionId }) > 0;
    }

    public boolean finish(String transactionId) {
        ContentValues values = new ContentValues();
        values.put("finished", 1);

        // Sets finished to 1, the only value that find reads as true.
        return db.update(TABLE_NAME, values, "transactionId = ?", new String[]{ transactionId }) > 0;
    }

    public boolean delete(String transactionId) {
        return db.delete(TABLE_NAME, "transactionId = ?", new String[]{ transactionId }) > 0;
    }
}

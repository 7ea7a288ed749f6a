package com.quanefen.sight.db.dao.app;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Stores one last-updated time per character ID, together with a retainer flag.
 */
public class ItemAcquisitionDateDao extends BaseDao
{
    /** Table name */
    private static final String TABLE_NAME = "t_item_acquisition_date";

    /**
     * Constructor
     *
     * @param db DB Object
     */
    public ItemAcquisitionDateDao(SQLiteDatabase db)
    {
        super(db);
    }

    /**
     * Create a table.
     *
     * @param db DB Object
     */
    public static void createTable(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE " + TABLE_NAME + "("
                + "characterId TEXT PRIMARY KEY NOT NULL,"
                + "isRetainer INTEGER NOT NULL,"
                + "updated BIGINT"
                + ");");
    }

    /**
     * Drop table.
     *
     * @param db DB Object
     */
    public static void dropTable(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }


    /**
     * Retrieve the last updated time from the DB
     *
     * @param cid character ID
     * @return When a record exists, it returns the last updated time; when not, returns "0"
     */
    public long find(String cid)
    {
        Cursor cursor = db.query(TABLE_NAME, null, "characterId = ?", new String[]{ cid }, null, null, null);
        try
        {
            // With no row for cid the result is 0, so callers cannot tell a missing record from a
            // stored 0.
            return cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("updated")) : 0;
        }
        finally
        {
            cursor.close();
        }
    }


    /**
     * Register the last updated time.
     *
     * @param cid character ID
     * @param isRetainer retainer or not
     * @param updated updated time
     * @return When it succeeds in registration, returns "true"; when not, returns"false"
     */
    public boolean register(String cid, boolean isRetainer, long updated)
    {
        ContentValues values = new ContentValues();
        values.put("characterId", cid);
        values.put("isRetainer", isRetainer ? 1 : 0);
        values.put("updated", updated);
        // characterId is the primary key, so CONFLICT_REPLACE overwrites the earlier row for that
        // character. The result is false only when the insert fails.
        return db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }
}

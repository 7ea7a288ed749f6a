package com.quanefen.sight.db.dao.app;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.external.LodestoneNews;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Lodestone news table management class.
 */
public class LodestoneNewsDao extends BaseDao
{
    /** Table name. */
    private static final String TABLE_NAME = "t_lodestone_news";

    /**
     * Constructor.
     *
     * @param db DB object
     */
    public LodestoneNewsDao(SQLiteDatabase db)
    {
        super(db);
    }

    /**
     * Create a table.
     *
     * @param db DB object
     */
    public static void createTable(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE " + TABLE_NAME + "("
                + "language   TEXT PRIMARY KEY NOT NULL,"
                + "queriedAt  BIGINT DEFAULT 0,"
                + "updatedAt  BIGINT DEFAULT 0,"
                + "viewedAt   BIGINT DEFAULT 0"
                + ");");
    }

    /**
     * drop table.
     *
     * @param db DB object
     */
    public static void dropTable(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }


    /**
     * Get the Lodestone news.
     *
     * @return Lodestone news
     */
    public LodestoneNews.Info find()
    {
        // There is one row per language, keyed by the current setting. Returns null when nothing
        // is stored for that language.
        Cursor cursor = db.query(TABLE_NAME, null, "language = ?", new String[]{ SettingUtil.getLanguage() }, null, null, null);
        try
        {
            return cursor.moveToFirst() ? new LodestoneNews.Info(
                    cursor.getString(cursor.getColumnIndex("language")),
                    cursor.getLong(cursor.getColumnIndex("queriedAt")),
                    cursor.getLong(cursor.getColumnIndex("updatedAt")),
                    cursor.getLong(cursor.getColumnIndex("viewedAt"))
            ) : null;
        }
        finally
        {
            cursor.close();
        }
    }


    /**
     * Register the update timing of the Lodestone news.
     *
     * @param queriedAt  The date and time when the client checked the update
     * @param updatedAt  The date and time when the Lodestone news was updated.
     * @return true:success, false:failed.
     */
    public boolean queryLodestoneNews(long queriedAt, long updatedAt)
    {
        ContentValues values = new ContentValues();
        values.put("language", SettingUtil.getLanguage());
        values.put("queriedAt", queriedAt);
        values.put("updatedAt", updatedAt);
        // With CONFLICT_IGNORE the insert returns -1 when the language row already exists, and
        // only then does the update run. Columns absent from values keep their value, so viewedAt
        // is untouched here and a new row starts it at the default 0.
        return db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1
                || db.update(TABLE_NAME, values, "language = ?", new String[]{ SettingUtil.getLanguage() }) > 0;
    }


    /**
     * Register the browsing timing of the Lodestone news.
     *
     * @param viewedAt  The date and time when the Lodestone news was viewed.
     * @return true:success, false:failed.
     */
    public boolean viewLodestoneNews(long viewedAt)
    {
        ContentValues values = new ContentValues();
        values.put("language", SettingUtil.getLanguage());
        values.put("viewedAt", viewedAt);
        // Same insert-or-update as queryLodestoneNews. queriedAt and updatedAt keep their stored
        // values, or default to 0 for a new row.
        return db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1
                || db.update(TABLE_NAME, values, "language = ?", new String[]{ SettingUtil.getLanguage() }) > 0;
    }
}

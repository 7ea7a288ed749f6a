/*
 * Persists news notifications in one SQLCipher table keyed by url and maps rows to and from
 * NewsNotificationDto. The static methods create, empty or drop the table and take the database as
 * an argument, while instance methods use the db held by BaseDao. Reads go through
 * newsNotificationFromCursor, and list queries return the newest first by createdAt. Writes are
 * upserts that try an update by url before an insert.
 */
package com.quanefen.sight.db.dao.app;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.NewsNotificationDto;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class NewsNotificationDao extends BaseDao {
    private static final String TABLE_NAME = "t_news_notifications";

    private final Gson gson;

    public NewsNotificationDao(SQLiteDatabase db) {
        super(db);
        gson = new GsonBuilder().create();
    }

    /**
     * IF NOT EXISTS lets this run on every open without failing when the table already exists.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + "url                TEXT PRIMARY KEY NOT NULL, "
                + "category           TEXT, "
                + "title              TEXT, "
                + "createdAt          BIGINT, "
                + "dialogDisplayTime  BIGINT "
                + ");");
    }

    public static void truncate(SQLiteDatabase db) {
        db.delete(TABLE_NAME, null, null);
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public List<NewsNotificationDto> findAll() {
        // Null columns select every column, which newsNotificationFromCursor needs because it
        // looks each one up by name.
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, "createdAt DESC");
        List<NewsNotificationDto> newsList = new ArrayList<>();

        try {
            while (c.moveToNext()) {
                newsList.add(newsNotificationFromCursor(c));
            }
        } finally {
            c.close();
        }

        return newsList;
    }

    public NewsNotificationDto find(String url) {
        Cursor c = db.query(TABLE_NAME, null, "url = ?", new String[]{url}, null, null, null);

        try {
            // url is the primary key, so at most one row matches, and no match gives null.
            return c.moveToFirst() ? newsNotificationFromCursor(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * whereClause and whereArgs go straight into the query, so each ? in the clause needs a
     * matching arg; a null clause returns all rows, as findAll does.
     */
    public List<NewsNotificationDto> findWithConditions(String whereClause, String[] whereArgs) {
        Cursor c = db.query(TABLE_NAME, null, whereClause, whereArgs, null, null, "createdAt DESC");
        List<NewsNotificationDto> newsList = new ArrayList<>();

        try {
            while (c.moveToNext()) {
                newsList.add(newsNotificationFromCursor(c));
            }
        } finally {
            c.close();
        }

        return newsList;

    }

    public boolean register(NewsNotificationDto dto) {
        ContentValues values = new ContentValues();
        values.put("category", dto.category);
        values.put("url", dto.url);
        values.put("title", dto.title);
        values.put("createdAt", dto.createdAt);
        values.put("dialogDisplayTime", dto.dialogDisplayTime);

        // Update comes first: when a row with this url exists, every column is overwritten and the
        // insert is skipped. Otherwise the insert runs, and CONFLICT_IGNORE makes it return -1
        // instead of throwing if the url already appears.
        return db.update(TABLE_NAME, values, "url = ?", new String[]{dto.url}) > 0
                || db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    public boolean updateNotifiedAt(String url, long notifiedAt) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("dialogDisplayTime", notifiedAt);

        // On an existing row only dialogDisplayTime changes. With no row, a new one is inserted
        // that holds just url and dialogDisplayTime, leaving category, title and createdAt null.
        return db.update(TABLE_NAME, values, "url = ?", new String[]{url}) > 0
                || db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    public boolean deleteAll() {
        return db.delete(TABLE_NAME, null, null) > 0;
    }

    public boolean deleteWithConditions(String whereClause, String[] whereArgs) {
        return db.delete(TABLE_NAME, whereClause, whereArgs) > 0;
    }

    public boolean delete(String url) {
        return db.delete(TABLE_NAME, "url = ?", new String[]{url}) > 0;
    }

    private NewsNotificationDto newsNotificationFromCursor(Cursor c) {
        return new NewsNotificationDto(
                c.getString(c.getColumnIndex("category")),
                c.getString(c.getColumnIndex("url")),
                c.getString(c.getColumnIndex("title")),
                c.getLong(c.getColumnIndex("createdAt")),
                c.getLong(c.getColumnIndex("dialogDisplayTime"))
        );
    }
}

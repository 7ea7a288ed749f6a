/*
 * Stores the news notification setting as a single row holding a language and a list of
 * categories. register empties the table before inserting, so find only needs the first row. The
 * category list is kept as JSON text through Gson, using a collection-of-integers type in both
 * directions.
 */
package com.quanefen.sight.db.dao.app;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.NewsNotificationSettingDto;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class NewsNotificationSettingDao extends BaseDao {
    private static final String TABLE_NAME = "t_news_notification_settings";

    private final Gson gson;

    public NewsNotificationSettingDao(SQLiteDatabase db) {
        super(db);
        gson = new GsonBuilder().create();
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + "language   TEXT NOT NULL,"
                + "categories TEXT "
                + ");");
    }

    public static void truncate(SQLiteDatabase db) {
        db.delete(TABLE_NAME, null, null);
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public NewsNotificationSettingDto find() {
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);

        try {
            if (c.moveToFirst()) {
                String categoriesJson = c.getString(c.getColumnIndex("categories"));
                // Reverses the JSON written by register, so a stored "[1,3]" comes back as a list
                // holding 1 and 3.
                List<Integer> categories = gson.fromJson(categoriesJson, new TypeToken<Collection<Integer>>() {
                }.getType());

                return new NewsNotificationSettingDto(
                        c.getString(c.getColumnIndex("language")),
                        categories
                );

            } else {
                return null;
            }
        } finally {
            c.close();
        }
    }

    public boolean register(NewsNotificationSettingDto dto) {
        // Clearing first keeps at most one row, so a second register replaces the earlier setting
        // instead of adding to it.
        truncate(db);

        ContentValues values = new ContentValues();
        values.put("language", dto.language);
        values.put("categories", gson.toJson(dto.categories, new TypeToken<Collection<Integer>>() {
        }.getType()));

        // Gives false when insert returns -1, for example when language is null and breaks its NOT
        // NULL column.
        return db.insert(TABLE_NAME, null, values) != -1;
    }
}

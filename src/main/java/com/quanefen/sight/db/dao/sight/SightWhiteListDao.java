/*
 * Reads the whole SightWhiteList table into SightWhiteList objects built from each row's Key,
 * Pattern and Value columns, and exposes the pattern strings login, about, guide, news and qa as
 * public constants.
 */
package com.quanefen.sight.db.dao.sight;

import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.app.SightWhiteList;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SightWhiteListDao extends BaseDao {

    public static final String PATTERN_LOGIN = "login";
    public static final String PATTERN_ABOUT = "about";
    public static final String PATTERN_GUIDE = "guide";
    public static final String PATTERN_NEWS = "news";
    public static final String PATTERN_QA = "qa";

    private static final String TABLE_NAME = "SightWhiteList";

    public SightWhiteListDao(SQLiteDatabase db) {
        super(db);
    }

    public List<SightWhiteList> findAll() {

        // No filter is applied, so rows of every pattern are returned together and in no set
        // order; an empty table gives an empty list, not null.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        List<SightWhiteList> whiteLists = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                whiteLists.add(new SightWhiteList(
                        cursor.getInt(cursor.getColumnIndex("Key")),
                        cursor.getString(cursor.getColumnIndex("Pattern")),
                        cursor.getString(cursor.getColumnIndex("Value"))
                ));
            }
        } finally {
            cursor.close();
        }

        return whiteLists;
    }
}

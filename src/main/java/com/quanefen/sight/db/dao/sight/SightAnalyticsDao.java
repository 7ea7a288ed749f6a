/*
 * Loads every row of the SightAnalytics table into SightAnalytics objects. Each object holds a
 * key, a tag, an event name and five parameter name/value pairs. One full-table query is read row
 * by row, and its cursor is closed in finally.
 */
package com.quanefen.sight.db.dao.sight;

import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.app.SightAnalytics;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SightAnalyticsDao extends BaseDao {
    /**
     * テーブル名
     */
    private static final String TABLE_NAME = "SightAnalytics";

    /**
     * コンストラクタ
     *
     * @param db データベース
     */
    public SightAnalyticsDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * アナリティクス設定一覧を取得する
     *
     * @return アナリティクス設定一覧
     */
    public List<SightAnalytics> findAll() {
        // 実行する
        Cursor cursor = db.query(TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null);

        // リスト作成
        List<SightAnalytics> list = new ArrayList<>();

        try {
            // The list keeps database order, and an empty table gives an empty list.
            while (cursor.moveToNext()) {
                // Value01 to Value03 are read as ints, while Value04 and Value05 are read as
                // strings, so the constructor's argument order must keep these types in place. An
                // int column that holds null is read through getInt and cannot come back as null.
                list.add(new SightAnalytics(cursor.getInt(cursor.getColumnIndex("Key")),
                        cursor.getString(cursor.getColumnIndex("Tag")),
                        cursor.getString(cursor.getColumnIndex("Event")),
                        cursor.getString(cursor.getColumnIndex("Param01")),
                        cursor.getInt(cursor.getColumnIndex("Value01")),
                        cursor.getString(cursor.getColumnIndex("Param02")),
                        cursor.getInt(cursor.getColumnIndex("Value02")),
                        cursor.getString(cursor.getColumnIndex("Param03")),
                        cursor.getInt(cursor.getColumnIndex("Value03")),
                        cursor.getString(cursor.getColumnIndex("Param04")),
                        cursor.getString(cursor.getColumnIndex("Value04")),
                        cursor.getString(cursor.getColumnIndex("Param05")),
                        cursor.getString(cursor.getColumnIndex("Value05"))));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

}

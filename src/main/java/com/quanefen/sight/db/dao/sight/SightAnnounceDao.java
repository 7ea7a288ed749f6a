/*
 * Reads every announcement row into a SightAnnounce of key, pattern and message, one object per
 * row, through a full-table query whose cursor is closed in finally. The column mapping sits in
 * announceFromCursor so the loop only iterates.
 */
package com.quanefen.sight.db.dao.sight;

import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.app.SightAnnounce;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SightAnnounceDao extends BaseDao {
    /**
     * テーブル名
     */
    private static final String TABLE_NAME = "SightAnnounce";

    /**
     * コンストラクタ
     *
     * @param db データベース
     */
    public SightAnnounceDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * アナウンス一覧を取得する
     *
     * @return アナウンス一覧
     */
    public List<SightAnnounce> findAll() {
        // 実行する
        Cursor cursor = db.query(TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null);

        // リスト作成
        List<SightAnnounce> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // No sort is requested, so announcements keep database order; an empty table gives
                // an empty list.
                list.add(announceFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * アナウンス情報をカーソルから作成する
     *
     * @param cursor カーソル
     * @return アナウンス情報
     */
    private SightAnnounce announceFromCursor(Cursor cursor) {
        // Columns are looked up by name, so the table's column order does not matter, but the
        // constructor's positional order of key, Pattern and Message does.
        return new SightAnnounce(cursor.getInt(cursor.getColumnIndex("Key")),
                cursor.getString(cursor.getColumnIndex("Pattern")),
                cursor.getString(cursor.getColumnIndex("Message"))
        );
    }
}

/*
 * Reads town rows from the Town table, either one by key or all of them, and builds each Town from
 * its key, localized name and image column. The language suffix is captured once in the
 * constructor, so both queries use the language in effect when the instance was created. Both
 * queries pass null as the column list, which selects every column, and each closes its cursor in
 * finally.
 */
package com.quanefen.sight.db.dao.game;

import android.database.Cursor;

import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.game.Town;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class TownDao extends BaseDao {
    /**
     * テーブル名
     */
    private static final String TABLE_NAME = "Town";

    /**
     * 言語識別名
     */
    private String language;

    /**
     * コンストラクタ
     *
     * @param db データベース
     */
    public TownDao(SQLiteDatabase db) {
        super(db);
        // 言語を指定する
        this.language = SettingUtil.getLanguage();
    }

    /**
     * 国家情報を取得する
     *
     * @param key 国家キー
     * @return 国家
     */
    public Town find(Integer key) {
        // 実行する
        Cursor cursor = db.query(TABLE_NAME,
                null,
                "Key = ?",
                new String[]{String.valueOf(key)},
                null,
                null,
                null);
        try {
            // Only the first matching row is used. A key with no row returns null, and the Name_
            // column for the captured language must exist for the read to succeed.
            return cursor.moveToFirst() ? new Town(cursor.getInt(cursor.getColumnIndex("Key")),
                    cursor.getString(cursor.getColumnIndex("Name_" + language)),
                    cursor.getString(cursor.getColumnIndex("SightTownImage")))
                    : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 国家情報一覧を取得する
     *
     * @return 国家情報一覧
     */
    public List<Town> findAll() {
        // 実行する
        Cursor cursor = db.query(TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null);

        // リスト作成
        List<Town> list = new ArrayList<>();
        try {
            // Every row in the table becomes one Town, in the order the database returns them; an
            // empty table gives an empty list.
            while (cursor.moveToNext()) {
                list.add(new Town(cursor.getInt(cursor.getColumnIndex("Key")),
                        cursor.getString(cursor.getColumnIndex("Name_" + language)),
                        cursor.getString(cursor.getColumnIndex("SightTownImage"))));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}

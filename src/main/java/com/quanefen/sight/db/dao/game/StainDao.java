/*
 * Loads stain rows with their localized name, their color and the localized name of the linked
 * item, either one by key or several from a list of keys. Both lookups append a WHERE clause to
 * one SELECT built in the constructor and map each row through stainFromCursor. Because that
 * SELECT fixes the language suffix when the object is created, a later language change needs a new
 * instance.
 */
package com.quanefen.sight.db.dao.game;

import android.database.Cursor;

import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.game.Stain;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class StainDao extends BaseDao {
    /**
     * テーブル名（スティン）
     */
    private final String STAIN_TABLE_NAME = "Stain";

    /**
     * テーブル名（アイテム）
     */
    private final String ITEM_TABLE_NAME = "Item";

    /**
     * SQL：SELECT
     */
    private final String SELECT_SQL;

    /**
     * コンストラクタ
     *
     * @param db データベース
     */
    public StainDao(SQLiteDatabase db) {
        super(db);

        // The LEFT JOIN keeps stains whose Item00 has no Item row; for those rows itemName comes
        // back null.
        SELECT_SQL = "SELECT "
                + "t1.Key as stainKey, "
                + "t1.Name_" + SettingUtil.getLanguage() + " as stainName, "
                + "t1.Color as stainColor, "
                + "t1.Item00 as itemId, "
                + "t2.Name_" + SettingUtil.getLanguage() + " as itemName"
                + " FROM " + STAIN_TABLE_NAME + " t1"
                + " LEFT JOIN " + ITEM_TABLE_NAME + " t2 ON t1.Item00 = t2.Key";
    }

    /**
     * スティンを取得する
     *
     * @param key スティンキー
     * @return スティン
     */
    public Stain find(Integer key) {
        // 実行する
        Cursor cursor = db.rawQuery(SELECT_SQL + " WHERE t1.Key = ?",
                new String[]{String.valueOf(key)});

        // Returns null when no row has the key, and closes the cursor in finally either way.
        try {
            // 返却する
            return cursor.moveToFirst() ? stainFromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * スティンを一括取得する
     *
     * @param keys スティンキーリスト
     * @return スティン
     */
    public List<Stain> find(List<Integer> keys) {
        // リスト作成
        List<Stain> list = new ArrayList<>();

        // 存在チェック
        if (keys.isEmpty()) {
            // Returning early avoids sending a bare " WHERE" with no condition after it, which
            // would not be valid SQL.
            return list;
        }

        // WHERE条件を作成する
        StringBuilder builder = new StringBuilder();
        builder.append(" WHERE");
        // Chains one "t1.Key = ?" per key joined by OR: keys [4, 9] give " WHERE t1.Key = ? OR
        // t1.Key = ?". A key repeated in the list still matches its row once.
        for (int i = 0; i < keys.size(); i++) {
            builder.append(" t1.Key = ?");
            if (i != keys.size() - 1) {
                builder.append(" OR ");
            }
        }

        // 変数を作成する
        String[] args = new String[keys.size()];
        // Arguments follow the key order, so each placeholder binds the key at the same position.
        for (int i = 0; i < keys.size(); i++) {
            args[i] = String.valueOf(keys.get(i));
        }

        // 実行する
        Cursor cursor = db.rawQuery(SELECT_SQL + builder.toString(), args);

        try {
            // リストに追加する
            while (cursor.moveToNext()) {
                // Rows arrive in database order, which need not match the order of the keys passed
                // in.
                list.add(stainFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * スティン情報をカーソルデータから作成する
     *
     * @param cursor カーソル
     * @return スティン
     */
    private Stain stainFromCursor(Cursor cursor) {
        return new Stain(
                cursor.getInt(cursor.getColumnIndex("stainKey")),
                cursor.getString(cursor.getColumnIndex("stainName")),
                cursor.getString(cursor.getColumnIndex("stainColor")),
                cursor.getInt(cursor.getColumnIndex("itemId")),
                cursor.getString(cursor.getColumnIndex("itemName"))
        );
    }
}

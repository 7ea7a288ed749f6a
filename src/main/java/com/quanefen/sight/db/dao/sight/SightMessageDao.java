/*
 * Loads every message and attaches a DefineError to it when its ErrorCode matches an error
 * definition's DefineValue. findAll runs one LEFT JOIN query, and messageFromCursor builds the
 * optional error and then the message from each joined row.
 */
package com.quanefen.sight.db.dao.sight;

import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.app.DefineError;
import com.quanefen.sight.dto.app.SightMessage;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SightMessageDao extends BaseDao {
    /**
     * テーブル名（メッセージ）
     */
    private static final String MESSAGE_TABLE_NAME = "SightMessage";

    /**
     * テーブル名（アプリ定義エラー）
     */
    private static final String ERROR_DEFINE_TABLE_NAME = "SightAppErrorDefine";

    /**
     * コンストラクタ
     *
     * @param db データベース
     */
    public SightMessageDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * メッセージ一覧を取得する
     *
     * @return メッセージ一覧
     */
    public List<SightMessage> findAll() {

        // The error columns are aliased so they do not collide with t1's own Key and Pattern,
        // which messageFromCursor reads by their plain names. The LEFT JOIN keeps messages with no
        // matching error and leaves the aliased columns null.
        String query = "SELECT "
                + "t1.*, "
                + "t2.Key as ErrorKey, "
                + "t2.DefineName as ErrorName, "
                + "t2.DefineValue as ErrorValue, "
                + "t2.Pattern as ErrorPattern"
                + " FROM " + MESSAGE_TABLE_NAME + " t1"
                + " LEFT JOIN " + ERROR_DEFINE_TABLE_NAME + " t2"
                + " ON t1.ErrorCode = t2.DefineValue AND ErrorValue != \"\"";

        // 実行する
        Cursor cursor = db.rawQuery(query,
                null);

        // リスト作成
        List<SightMessage> list = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                // One message is built per joined row. A message whose ErrorCode matches two error
                // rows therefore appears once for each match.
                list.add(messageFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }

        // 返却
        return list;
    }

    /**
     * メッセージ情報をカーソルデータから作成する
     *
     * @param cursor カーソル
     * @return メッセージ情報
     */
    private SightMessage messageFromCursor(Cursor cursor) {
        // エラーコード情報を作成する
        DefineError error = cursor.isNull(cursor.getColumnIndex("ErrorKey")) ? null
                : new DefineError(
                cursor.getInt(cursor.getColumnIndex("ErrorKey")),
                cursor.getString(cursor.getColumnIndex("ErrorName")),
                cursor.getInt(cursor.getColumnIndex("ErrorValue")),
                cursor.getString(cursor.getColumnIndex("ErrorPattern"))
        );


        // A null ErrorKey marks a row that found no error definition, so error stays null instead
        // of becoming a DefineError built from empty columns. The Message column is read as an
        // int.
        return new SightMessage(cursor.getInt(cursor.getColumnIndex("Key")),
                error,
                cursor.getString(cursor.getColumnIndex("Tag")),
                cursor.getString(cursor.getColumnIndex("Pattern")),
                cursor.getInt(cursor.getColumnIndex("Message")));
    }

}

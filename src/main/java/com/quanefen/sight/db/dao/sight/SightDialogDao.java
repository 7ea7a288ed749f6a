/*
 * Loads every dialog definition from the SightDialog table and maps each row to a SightDialog.
 * Each dialog holds a pattern, title and image, a main and a sub message each with skin and
 * alignment, and a main and a sub button each with a skin. findAll runs the query and closes the
 * cursor in finally, while dialogFromCursor does the column-by-column mapping.
 */
package com.quanefen.sight.db.dao.sight;

import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.app.SightDialog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SightDialogDao extends BaseDao {
    /**
     * テーブル名
     */
    private static final String TABLE_NAME = "SightDialog";

    /**
     * コンストラクタ
     *
     * @param db データベース
     */
    public SightDialogDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * ダイアログ一覧を取得する
     *
     * @return ダイアログ一覧
     */
    public List<SightDialog> findAll() {
        // 実行する
        Cursor cursor = db.query(TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null);

        // リスト作成
        List<SightDialog> list = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                // One SightDialog per row, in database order, and an empty table gives an empty
                // list.
                list.add(dialogFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * ダイアログ作成用のDTOを作成する
     *
     * @param cursor カーソル
     * @return ダイアログ作成用DTO
     */
    private SightDialog dialogFromCursor(Cursor cursor) {
        // Every column except Key is read as a string, including the skin and alignment values,
        // and all are passed by position. Swapping two adjacent string arguments would still
        // compile but would fill the wrong fields.
        return new SightDialog(cursor.getInt(cursor.getColumnIndex("Key")),
                cursor.getString(cursor.getColumnIndex("Pattern")),
                cursor.getString(cursor.getColumnIndex("Title")),
                cursor.getString(cursor.getColumnIndex("Image")),
                cursor.getString(cursor.getColumnIndex("MessageMain")),
                cursor.getString(cursor.getColumnIndex("MessageMainSkin")),
                cursor.getString(cursor.getColumnIndex("MessageMainAlign")),
                cursor.getString(cursor.getColumnIndex("MessageSub")),
                cursor.getString(cursor.getColumnIndex("MessageSubSkin")),
                cursor.getString(cursor.getColumnIndex("MessageSubAlign")),
                cursor.getString(cursor.getColumnIndex("ButtonMain")),
                cursor.getString(cursor.getColumnIndex("ButtonMainSkin")),
                cursor.getString(cursor.getColumnIndex("ButtonSub")),
                cursor.getString(cursor.getColumnIndex("ButtonSubSkin"))
        );
    }
}

/*
 * Loads messenger icons together with their categories in one joined query, sorted by the
 * category's display order and then by the icon's own. Each row becomes a SightMessengerIcon
 * holding a nested SightMessengerIconCategory, and the cursor is closed in finally.
 */
package com.quanefen.sight.db.dao.sight;

import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.app.SightMessengerIcon;
import com.quanefen.sight.dto.app.SightMessengerIconCategory;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SightMessengerIconDao extends BaseDao {
    /**
     * テーブル名（アイコン）
     */
    private static final String ICON_TABLE_NAME = "SightMessengerIcon";

    /**
     * テーブル名（アイコンカテゴリ）
     */
    private static final String ICON_CATEGORY_TABLE_NAME = "SightMessengerIconCategory";

    /**
     * コンストラクタ
     *
     * @param db データベース
     */
    public SightMessengerIconDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * メッセンジャーアイコン一覧を取得する
     *
     * @return メッセンジャーアイコン一覧
     */
    public List<SightMessengerIcon> find() {
        // Category columns are aliased because t1.* already has Key, Tag and DisplayOrder, which
        // the icon reads by those names; the backticks quote the Key column name. The INNER JOIN
        // leaves out icons whose Category has no row.
        String query = "SELECT "
                + "t1.*, "
                + "t2.`Key` AS CategoryKey, "
                + "t2.Tag AS CategoryTag, "
                + "t2.DisplayOrder as CategoryOrder"
                + " FROM " + ICON_TABLE_NAME + " t1"
                + " INNER JOIN " + ICON_CATEGORY_TABLE_NAME + " t2"
                + " ON t1.Category = t2.`Key` "
                + " ORDER BY t2.DisplayOrder, t1.DisplayOrder";

        // 実行する
        Cursor cursor = db.rawQuery(query, null);

        // リスト作成
        List<SightMessengerIcon> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // The sort keeps each category's icons together. Categories with orders 1 and 2
                // give all of category 1's icons first, each group ordered by icon DisplayOrder. A
                // category object is built for every row, so icons in one category get separate
                // instances carrying the same values.
                list.add(new SightMessengerIcon(
                        cursor.getInt(cursor.getColumnIndex("Key")),
                        cursor.getString(cursor.getColumnIndex("Tag")),
                        new SightMessengerIconCategory(
                                cursor.getInt(cursor.getColumnIndex("CategoryKey")),
                                cursor.getString(cursor.getColumnIndex("CategoryTag")),
                                cursor.getInt(cursor.getColumnIndex("CategoryOrder"))
                        ),
                        cursor.getInt(cursor.getColumnIndex("DisplayOrder")),
                        cursor.getString(cursor.getColumnIndex("Image")))
                );
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}

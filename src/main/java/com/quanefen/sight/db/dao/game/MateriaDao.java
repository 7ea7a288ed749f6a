/*
 * Reads materia records from the SQLCipher database and turns them into Materia objects with their
 * localized names and one parameter each. One lookup takes a key and a grade, splices the grade
 * into column names of a single-row query, and maps the row through materiaFromCursor. The other
 * takes a list of keys, fetches all eight grade-specific item names in one query, and expands
 * every result row into one Materia per name column through materiasFromCursor. The language
 * suffix for name columns is read from SettingUtil each time a query string is built, so a
 * language change takes effect on the next call.
 */
package com.quanefen.sight.db.dao.game;

import android.database.Cursor;

import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.game.Materia;
import com.quanefen.sight.dto.game.Param;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no state of its own beyond the inherited database handle; the table names are fixed
 * constants concatenated into the SQL strings.
 */
public class MateriaDao extends BaseDao {
    /**
     * テーブル名（マテリア）
     */
    private static final String MATERIA_TABLE_NAME = "Materia";

    /**
     * テーブル名（アイテム）
     */
    private static final String ITEM_TABLE_NAME = "Item";

    /**
     * テーブル名（基本パラメータ）
     */
    private static final String BASE_PARAM_TABLE_NAME = "BaseParam";


    /**
     * コンストラクタ
     *
     * @param db データベース
     */
    public MateriaDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * マテリアを取得する
     *
     * @param materiaInitDto マテリア初期化DTO
     * @return マテリア
     */
    public Materia find(ItemListDto.BaseMateria materiaInitDto) {
        // 実行する
        Cursor cursor = db.rawQuery(getBaseSingleQuery(materiaInitDto.grade) + " WHERE t1.Key = ?",
                new String[]{String.valueOf(materiaInitDto.key)});

        // The cursor is closed in finally whether mapping succeeds or throws. Only the first row
        // is used. Both joins are inner, so a key with no row returns null, and so does one whose
        // Item column for that grade or whose Param has no joined row.
        try {
            // 返却
            return cursor.moveToFirst() ? materiaFromCursor(cursor, materiaInitDto) : null;

        } finally {
            cursor.close();
        }
    }

    /**
     * マテリアを一括取得する
     *
     * @param keys マテリアキーリスト
     * @return マテリア
     */
    public List<Materia> find(List<Integer> keys) {

        // キーの数だけプレースホルダを作成する
        List<String> symbols = new ArrayList<>();
        // Builds one "?" per key with a matching argument, so keys [7, 12] give "IN (?,?)" with
        // args {"7","12"}; the key values are bound as arguments rather than concatenated into the
        // SQL.
        String[] args = new String[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            symbols.add("?");
            args[i] = keys.get(i).toString();
        }

        // 実行する
        Cursor cursor = db.rawQuery(getBaseMultipleQuery() + " WHERE t1.Key IN (" + StringUtils.join(symbols, ",") + ")", args);

        // リスト作成
        List<Materia> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Each row adds several Materia, one per grade column, so three keys found give
                // three groups appended one after another.
                list.addAll(materiasFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }

        // 返却
        return list;
    }


    /**
     * 基本データの取得クエリを取得する（単体）
     *
     * @param grade 取得対象ランク
     * @return クエリ
     */
    private String getBaseSingleQuery(final String grade) {
        // The grade string becomes part of two column names: grade "03" selects t1.ParamValue03 as
        // the value and joins Item on t1.Item03. The caller must therefore pass a grade that
        // matches an existing column suffix. Columns are aliased to the snake_case names that
        // materiaFromCursor reads.
        return "SELECT "
                + "t1.Key as materia_key, "
                + "t2.Name_" + SettingUtil.getLanguage() + " as materia_name, "
                + "t3.Key as param_key, "
                + "t3.Name_" + SettingUtil.getLanguage() + " as param_name, "
                + "t1.ParamValue" + grade + " as param_value"
                + " FROM " + MATERIA_TABLE_NAME + " t1"
                + " INNER JOIN " + ITEM_TABLE_NAME + " t2 ON t1.Item" + grade + " = t2.Key"
                + " INNER JOIN " + BASE_PARAM_TABLE_NAME + " t3 ON t1.Param = t3.Key ";
    }

    /**
     * 基本データの取得クエリを取得する（複数）
     *
     * @return クエリ
     */
    private String getBaseMultipleQuery() {
        // Selects every Materia column plus the localized name of each of the eight grade items,
        // aliased materia00 to materia07. The suffix after "materia" is the grade that
        // materiasFromCursor uses to find ParamValueXX. Item joins are LEFT, so a missing item
        // leaves that name null instead of dropping the row. The BaseParam join is INNER, so
        // materia without a parameter row are left out. The param key is aliased paramKey so it
        // does not clash with t1's Key.
        return "SELECT "
                + "t1.*, "
                + "t2.Name_" + SettingUtil.getLanguage() + " as materia00, "
                + "t3.Name_" + SettingUtil.getLanguage() + " as materia01, "
                + "t4.Name_" + SettingUtil.getLanguage() + " as materia02, "
                + "t5.Name_" + SettingUtil.getLanguage() + " as materia03, "
                + "t6.Name_" + SettingUtil.getLanguage() + " as materia04, "
                + "t7.Name_" + SettingUtil.getLanguage() + " as materia05, "
                + "t8.Name_" + SettingUtil.getLanguage() + " as materia06, "
                + "t9.Name_" + SettingUtil.getLanguage() + " as materia07, "
                + "t10.Key as paramKey, "
                + "t10.Name_" + SettingUtil.getLanguage() + " as paramName"
                + " FROM " + MATERIA_TABLE_NAME + " t1"
                + " LEFT JOIN " + ITEM_TABLE_NAME + " t2 ON t1.Item00 = t2.Key"
                + " LEFT JOIN " + ITEM_TABLE_NAME + " t3 ON t1.Item01 = t3.Key"
                + " LEFT JOIN " + ITEM_TABLE_NAME + " t4 ON t1.Item02 = t4.Key"
                + " LEFT JOIN " + ITEM_TABLE_NAME + " t5 ON t1.Item03 = t5.Key"
                + " LEFT JOIN " + ITEM_TABLE_NAME + " t6 ON t1.Item04 = t6.Key"
                + " LEFT JOIN " + ITEM_TABLE_NAME + " t7 ON t1.Item05 = t7.Key"
                + " LEFT JOIN " + ITEM_TABLE_NAME + " t8 ON t1.Item06 = t8.Key"
                + " LEFT JOIN " + ITEM_TABLE_NAME + " t9 ON t1.Item07 = t9.Key"
                + " INNER JOIN " + BASE_PARAM_TABLE_NAME + " t10 ON t1.Param = t10.Key";
    }


    /**
     * マテリア情報をカーソルデータから作成する
     *
     * @param cursor カーソル
     * @param dto    マテリア作成用データ
     * @return マテリア情報
     */
    private Materia materiaFromCursor(Cursor cursor, ItemListDto.BaseMateria dto) {
        // The grade comes from the request DTO because the single query does not select it; the
        // name and value already belong to that grade through the spliced column names.
        return new Materia(
                cursor.getInt(cursor.getColumnIndex("materia_key")),
                cursor.getString(cursor.getColumnIndex("materia_name")),
                dto.grade,
                new Param(cursor.getInt(cursor.getColumnIndex("param_key")),
                        cursor.getString(cursor.getColumnIndex("param_name"))),
                cursor.getInt(cursor.getColumnIndex("param_value"))
        );
    }

    /**
     * マテリア一覧をカーソルデータから作成する
     *
     * @param cursor カーソル
     * @return マテリア一覧
     */
    private List<Materia> materiasFromCursor(Cursor cursor) {
        // Key and Param are read once and shared by every Materia built from this row. "Key"
        // resolves to t1's column because the BaseParam key is aliased to paramKey.
        int materiaKey = cursor.getInt(cursor.getColumnIndex("Key"));
        Param param = new Param(cursor.getInt(cursor.getColumnIndex("paramKey")),
                cursor.getString(cursor.getColumnIndex("paramName")));

        // リスト作成
        List<Materia> list = new ArrayList<>();

        // 全カラムを走査し、マテリア名のカラム（materiaXX）からランクごとのマテリアを作成する
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String materiaName = cursor.getColumnName(i);
            if (materiaName.contains("materia")) {
                // Every column whose name contains "materia" yields one Materia. For the alias
                // "materia05" the text after the prefix is "05", which is passed as the grade and
                // also selects ParamValue05 for the value.
                String grade = materiaName.substring("materia".length());

                int paramValue = cursor.getInt(cursor.getColumnIndex("ParamValue" + grade));

                // The name is read by column index i, so an item missing from the LEFT JOIN gives
                // a Materia with a null name rather than no Materia.
                Materia materia = new Materia(materiaKey,
                        cursor.getString(i),
                        grade,
                        param,
                        paramValue);
                list.add(materia);
            }
        }
        return list;
    }
}

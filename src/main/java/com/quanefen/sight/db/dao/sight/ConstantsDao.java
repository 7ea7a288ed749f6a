/*
 * Reads app-wide definition tables: strings, integers, errors, download-server integers, item
 * icons, server display names and bridge items. Each one is read with a full-table query that has
 * no filter, sort or column list. Each method opens its own cursor, copies every row into a new
 * list or map and closes the cursor in finally, so no cursor outlives the call and the methods can
 * be called in any order. Only the bridge-item read is localized, using the language suffix
 * captured in the constructor.
 */
package com.quanefen.sight.db.dao.sight;

import android.database.Cursor;

import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.app.DefineError;
import com.quanefen.sight.dto.app.DefineInteger;
import com.quanefen.sight.dto.app.DefineString;
import com.quanefen.sight.dto.game.SightBridgeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class ConstantsDao extends BaseDao {
    /**
     * テーブル名（アプリ定義文字列）
     */
    private static final String APP_DEFINE_STRING_TABLE_NAME = "SightAppStringDefine";

    /**
     * テーブル名（ダウンロードサーバ定義数値）
     */
    private static final String DOWNLOAD_DEFINE_INTEGER_TABLE_NAME = "SightDownloadIntDefine";

    /**
     * テーブル名（アプリ定義数値）
     */
    private static final String APP_DEFINE_INTEGER_TABLE_NAME = "SightAppIntDefine";

    /**
     * テーブル名（アプリ定義エラー）
     */
    private static final String APP_DEFINE_ERROR_TABLE_NAME = "SightAppErrorDefine";

    /**
     * テーブル名（アイテムアイコン）
     */
    private static final String ITEM_ICON_TABLE_NAME = "ItemIcon";

    /**
     * テーブル名（サーバ名定義）
     */
    private static final String SERVER_NAME_DEF_TABLE_NAME = "ServerNameDef";

    /**
     * テーブル名（ブリッジアイテム）
     */
    private static final String BRIDGE_ITEM_TABLE_NAME = "SightBridgeItem";

    /**
     * 言語識別名
     */
    private final String language;

    /**
     * コンストラクタ
     *
     * @param db データベース
     */
    public ConstantsDao(SQLiteDatabase db) {
        super(db);
        // Captured once, so a language change after construction is not seen by getBridgeItems
        // until a new instance is made.
        this.language = SettingUtil.getLanguage();
    }

    /**
     * アプリ定義文字列一覧を取得する
     *
     * @return アプリ定義文字列一覧
     */
    public List<DefineString> getAppDefineStrings() {
        // 実行する
        Cursor cursor = db.query(APP_DEFINE_STRING_TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null);

        // リスト作成
        List<DefineString> list = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                // Every row becomes one DefineString of key, name and value. No ordering is
                // requested, so list order is whatever the database returns.
                list.add(new DefineString(
                        cursor.getInt(cursor.getColumnIndex("Key")),
                        cursor.getString(cursor.getColumnIndex("DefineName")),
                        cursor.getString(cursor.getColumnIndex("DefineValue"))
                ));
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * アイテムアイコン辞書を取得する
     *
     * @return アイテムアイコン辞書
     */
    public Map<Integer, Integer> getItemIconDict() {
        // 実行する
        Cursor cursor = db.query(ITEM_ICON_TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null);

        // 辞書作成
        Map<Integer, Integer> dict = new HashMap<>();

        try {
            while (cursor.moveToNext()) {
                // Maps Key to Icon. If two rows share a Key, the later row read replaces the
                // earlier one, and an empty table gives an empty map.
                dict.put(cursor.getInt(cursor.getColumnIndex("Key")),
                        cursor.getInt(cursor.getColumnIndex("Icon")));
            }
        } finally {
            cursor.close();
        }

        return dict;
    }

    /**
     * サーバ表示辞書を取得する
     *
     * @return サーバ表示辞書
     */
    public Map<String, String> getServerDisplayNameDict() {
        // 実行する
        Cursor cursor = db.query(SERVER_NAME_DEF_TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null);

        // 辞書作成
        Map<String, String> dict = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                // Keyed by the World string. Duplicate World values keep the last row read, as
                // with the icon map.
                dict.put(cursor.getString(cursor.getColumnIndex("World")),
                        cursor.getString(cursor.getColumnIndex("DisplayName")));
            }
        } finally {
            cursor.close();
        }

        return dict;
    }

    /**
     * アプリ定義数値一覧を取得する
     *
     * @return アプリ定義数値一覧
     */
    public List<DefineInteger> getAppDefineIntegers() {
        // 実行する
        Cursor cursor = db.query(APP_DEFINE_INTEGER_TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null);

        // リスト作成
        List<DefineInteger> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // DefineValue is read as an int here, unlike the string value in
                // getAppDefineStrings; a non-numeric value is therefore read through getInt rather
                // than kept as text.
                list.add(new DefineInteger(cursor.getInt(cursor.getColumnIndex("Key")),
                        cursor.getString(cursor.getColumnIndex("DefineName")),
                        cursor.getInt(cursor.getColumnIndex("DefineValue"))));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * アプリ定義エラー一覧を取得する
     *
     * @return アプリ定義エラー一覧
     */
    public List<DefineError> getAppDefineErrors() {
        // 実行する
        Cursor cursor = db.query(APP_DEFINE_ERROR_TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null);

        // リスト作成
        List<DefineError> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Each error carries its numeric DefineValue and its Pattern string.
                // SightMessageDao joins the same table on DefineValue to attach these errors to
                // messages.
                list.add(new DefineError(cursor.getInt(cursor.getColumnIndex("Key")),
                        cursor.getString(cursor.getColumnIndex("DefineName")),
                        cursor.getInt(cursor.getColumnIndex("DefineValue")),
                        cursor.getString(cursor.getColumnIndex("Pattern"))));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * ブリッジアイテムを取得する
     *
     * @return ブリッジアイテム
     */
    public List<SightBridgeItem> getBridgeItems() {
        // 実行する
        Cursor cursor = db.query(BRIDGE_ITEM_TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null);

        // リスト作成
        List<SightBridgeItem> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // The name column is chosen by the captured language suffix, so the table needs a
                // Name_ column for that suffix; otherwise getColumnIndex returns -1 and the read
                // fails.
                list.add(new SightBridgeItem(cursor.getInt(cursor.getColumnIndex("Key")),
                        cursor.getString(cursor.getColumnIndex("Tag")),
                        cursor.getString(cursor.getColumnIndex("Name_" + language)),
                        cursor.getString(cursor.getColumnIndex("CategoryIcon"))));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * ダウンロードサーバ定義数値一覧を取得する
     *
     * @return ダウンロードサーバ定義数値一覧
     */
    public List<DefineInteger> getDownloadDefineIntegers() {
        // 実行する
        Cursor cursor = db.query(DOWNLOAD_DEFINE_INTEGER_TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null);

        // リスト作成
        List<DefineInteger> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Reads the download-server table with the same three columns and types as the app
                // integer table, producing the same DefineInteger shape.
                list.add(new DefineInteger(cursor.getInt(cursor.getColumnIndex("Key")),
                        cursor.getString(cursor.getColumnIndex("DefineName")),
                        cursor.getInt(cursor.getColumnIndex("DefineValue"))));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

}

/*
 * Keeps a small key-value table, t_update, that maps a type string to a long updated value; the
 * TYPE_ constants are the keys. find returns 0 for a type that has never been registered. register
 * overwrites any earlier value for the same type.
 */
package com.quanefen.sight.db.dao.app;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 更新情報のDAOクラス
 */
public class UpdateDao extends BaseDao {

	/** トークン */
	public static final String TYPE_TOKEN = "token";
	/** キャラクター所属ワールド */
	public static final String TYPE_CHARACTER_WORLD = "character_world";
	/** キャラクターのオンライン情報 */
	public static final String TYPE_ONLINE_CHARACTER = "online_character";
	/** アドレスブック */
	public static final String TYPE_ADDRESS_BOOK = "address-book";
	/** チャットルーム */
	public static final String TYPE_CHATROOMS = "chatrooms";

	/** CESA制限 */
	public static final String TYPE_CESA_LIMIT = "cesa-limit";

	/** リソースバージョン */
	public static final String TYPE_RESOURCE_ETAG = "resource-etag";
	/** ロードストーンバージョン */
	public static final String TYPE_LODESTONE_VERSION = "lodestone-version";

	/** テーブル名 */
	private final static String TABLE_NAME = "t_update";

	public UpdateDao(SQLiteDatabase db) {
		super(db);
	}

	/** テーブル構築 */
	public static void createTable(SQLiteDatabase db) {
		// type is the primary key, so each type has at most one row; updated is allowed to be
		// NULL.
		db.execSQL("CREATE TABLE " + TABLE_NAME + "("
				+ "type TEXT PRIMARY KEY NOT NULL,"
				+ "updated INTEGER"
				+ ");");
	}

	/** テーブル削除 */
	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	/**
	 * 更新情報を取得
	 */
	public long find(String type) {
		Cursor cursor = db.query(TABLE_NAME, null, "type = ?", new String[] { type }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(cursor.getColumnIndex("updated"));
			}
		} finally {
			cursor.close();
		}
		// A return of 0 means there is no row for this type.
		return 0;
	}

	/** レコード登録 */
	public boolean register(String type, long updated) {
		ContentValues values = new ContentValues();

		values.put("type", type);
		values.put("updated", updated);

		// CONFLICT_REPLACE replaces any existing row for the type, so the latest register call
		// wins; the result is true unless the insert reported -1.
		return db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

}

/*
 * Stores scheduled alarm entries in t_schedule_alarm_setting, one row per sid, each with a fire
 * time and an alarm key. Reads return ScheduleAlarmSetting objects in ascending fireDateTime
 * order, for the whole table or for an inclusive time window. Rows can be deleted by sid or by the
 * same kind of window. register works as an upsert, so registering an existing sid updates its
 * time and key.
 */
package com.quanefen.sight.db.dao.app;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.model.ScheduleAlarmSetting;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * スケジュールアラーム予約のDAOクラス
 */
public class ScheduleAlarmSettingDao extends BaseDao {

	/** クエリ生成 */
	private final static String INSERT_SQL = "INSERT OR REPLACE INTO t_schedule_alarm_setting" +
			"(sid, fireDateTime, alarmKey)" +
			" VALUES (?,?,?)";

	/** テーブル名 */
	private final static String TABLE_NAME = "t_schedule_alarm_setting";
	/** カラム数 */
	private final static Integer COLUMN_COUNT = 3;

	public ScheduleAlarmSettingDao(SQLiteDatabase db) {
		super(db);
	}

	/** テーブル構築 */
	public static void createTable(SQLiteDatabase db) {
		// sid is the primary key, so each schedule has at most one alarm row.
		db.execSQL("CREATE TABLE " + TABLE_NAME + "("
				+ "sid          TEXT PRIMARY KEY,"
				+ "fireDateTime LONG NOT NULL,"
				+ "alarmKey     INTEGER NOT NULL"
				+ ");");
	}

	/** テーブル削除 */
	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	/**
	 * 全データを取得 (時系列昇順)
	 */
	public List<ScheduleAlarmSetting> findAll() {
		// In ascending order the earliest alarm comes first; an empty table gives an empty list.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "fireDateTime ASC");
		List<ScheduleAlarmSetting> settings = new ArrayList<>();
		try {
			while (cursor.moveToNext()) {
				settings.add(new ScheduleAlarmSetting(
						cursor.getString(cursor.getColumnIndex("sid")),
						cursor.getLong(cursor.getColumnIndex("fireDateTime")),
						cursor.getInt(cursor.getColumnIndex("alarmKey"))
				));
			}
		} finally {
			cursor.close();
		}
		return settings;
	}

	/**
	 * データを取得 (期間指定)
	 * @param startDateTime 検索期間開始時刻 (0以下なら指定なし)
	 * @param endDateTime 検索期間終了時刻 (0以下なら指定なし)
	 */
	public List<ScheduleAlarmSetting> findAll(long startDateTime, long endDateTime) {
		// The WHERE clause is built only from the bounds that are positive, and both bounds are
		// inclusive. For example, start 100 and end 0 give "fireDateTime >= ? " with args ["100"];
		// start 100 and end 200 give both conditions joined by AND.
		String whereCause = "";
		List<String> whereArgs = new ArrayList<>();

		if (startDateTime > 0) {
			whereCause += "fireDateTime >= ? ";
			whereArgs.add(Long.toString(startDateTime));
		}
		if (endDateTime > 0) {
			if (!whereCause.isEmpty()) {
				whereCause += "AND ";
			}
			whereCause += "fireDateTime <= ? ";
			whereArgs.add(Long.toString(endDateTime));
		}
		// When neither bound is set, the clause and args become null and the query returns every
		// row, just like findAll().
		whereCause = whereCause.equals("") ? null : whereCause;
		String[] whereArgsSet = !whereArgs.isEmpty() ? whereArgs.toArray(new String[0]) : null;

		Cursor cursor = db.query(TABLE_NAME, null, whereCause, whereArgsSet, null, null, "fireDateTime ASC");
		List<ScheduleAlarmSetting> settings = new ArrayList<>();
		try {
			while (cursor.moveToNext()) {
				settings.add(new ScheduleAlarmSetting(
						cursor.getString(cursor.getColumnIndex("sid")),
						cursor.getLong(cursor.getColumnIndex("fireDateTime")),
						cursor.getInt(cursor.getColumnIndex("alarmKey"))
				));
			}
		} finally {
			cursor.close();
		}
		return settings;
	}

	/**
	 * データを取得
	 */
	public ScheduleAlarmSetting find(String sid) {
		Cursor cursor = db.query(TABLE_NAME, null, "sid = ?", new String[] { sid }, null, null, "fireDateTime ASC");
		ScheduleAlarmSetting setting = null;
		try {
			// sid is unique, so this loop runs at most once, and the method returns null when no
			// row matches.
			while (cursor.moveToNext()) {
				setting = new ScheduleAlarmSetting(
						cursor.getString(cursor.getColumnIndex("sid")),
						cursor.getLong(cursor.getColumnIndex("fireDateTime")),
						cursor.getInt(cursor.getColumnIndex("alarmKey"))
				);
			}
		} finally {
			cursor.close();
		}
		return setting;
	}

	/** レコード登録 */
	public boolean register(ScheduleAlarmSetting scheduleAlarmSetting) {
		ContentValues values = new ContentValues();

		values.put("sid", scheduleAlarmSetting.sid);
		values.put("fireDateTime", scheduleAlarmSetting.fireDateTime);
		values.put("alarmKey", scheduleAlarmSetting.alarmKey);

		// The insert ignores conflicts. When it reports -1 because the sid already exists, the
		// update rewrites fireDateTime and alarmKey on that row. The method returns true if either
		// step wrote something.
		return db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1
				|| db.update(TABLE_NAME, values,
				"sid = ?", new String[] { scheduleAlarmSetting.sid }) > 0;
	}

	/** データを1件削除 */
	public boolean delete(String sid) {
		// db.delete returns the number of rows removed, so this returns true even when no row had
		// that sid.
		int rowCount = db.delete(TABLE_NAME, "sid = ?", new String[] { sid });
		return rowCount != -1;
	}

	/** データを削除 (期間指定) */
	public boolean delete(long startDateTime, long endDateTime) {
		String whereCause = "";
		List<String> whereArgs = new ArrayList<>();

		if (startDateTime > 0) {
			whereCause += "fireDateTime >= ? ";
			whereArgs.add(Long.toString(startDateTime));
		}
		if (endDateTime > 0) {
			if (!whereCause.isEmpty()) {
				whereCause += "AND ";
			}
			whereCause += "fireDateTime <= ? ";
			whereArgs.add(Long.toString(endDateTime));
		}
		// When both bounds are 0 or negative, the clause and args are null and every row in the
		// table is deleted.
		whereCause = whereCause.equals("") ? null : whereCause;
		String[] whereArgsSet = !whereArgs.isEmpty() ? whereArgs.toArray(new String[0]) : null;

		int rowCount = db.delete(TABLE_NAME, whereCause, whereArgsSet);
		return rowCount != -1;
	}

}

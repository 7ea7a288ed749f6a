/*
 * Stores the retainer list and each retainer's market listing selection data in two SQLCipher
 * tables, t_retainer and t_market_listing_retainer_selection, both keyed by retainerId.
 * registerRetainers empties the retainer table and refills it in bulk. registerSelection,
 * updateSelection and registerExpiryDate each write only some columns of the selection table and
 * leave the rest as they were. Every read keeps only rows whose status equals the
 * RETAINER_STATUS_ENABLE value from DataStorage. findSelections joins the two tables, so an
 * enabled retainer appears even when it has no selection row.
 */
package com.quanefen.sight.db.dao.app;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.RetainerInfoDto;
import com.quanefen.sight.dto.RetainerListDto;
import com.quanefen.sight.dto.game.Town;
import com.quanefen.sight.model.MarketListingRetainerSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * リテイナーのDAOクラス
 */
public class RetainerDao extends BaseDao {

	/** クエリ生成 */
	private final static String RETAINER_INSERT_SQL = "INSERT OR REPLACE INTO t_retainer" +
			"(retainerId, retainerName, status, isRename, createUnixTime)" +
			" VALUES (?,?,?,?,?)";
	/**
	 * The LEFT JOIN keeps retainers that have no selection row; for them the four t2 columns come
	 * back NULL, and selectionFromCursor turns the first three into null.
	 */
	private final static String SELECTION_SELECT_SQL = "SELECT t1.*, t2.registeredTown, t2.taxRate, t2.listingCount, t2.expiryDate" +
			" FROM t_retainer t1" +
			" LEFT JOIN t_market_listing_retainer_selection t2 ON t1.retainerId = t2.retainerId" +
			" WHERE status = ?";

	/** テーブル名 */
	private final static String RETAINER_TABLE_NAME = "t_retainer";
	/**
	 * Selection rows are created by registerSelection or registerExpiryDate, so apart from
	 * retainerId each column may still be unset on a given row; only expiryDate has a default.
	 */
	private final static String SELECTION_TABLE_NAME = "t_market_listing_retainer_selection";
	/** カラム数 */
	private final static Integer COLUMN_COUNT = 5;

	public RetainerDao(SQLiteDatabase db) {
		super(db);
	}

	/** テーブル構築 */
	public static void createTables(SQLiteDatabase db) {
		/** リテイナー */
		db.execSQL("CREATE TABLE " + RETAINER_TABLE_NAME + "("
				+ "retainerId     TEXT PRIMARY KEY NOT NULL,"
				+ "retainerName   TEXT NOT NULL,"
				+ "status         INTEGER NOT NULL,"
				+ "isRename       BOOLEAN NOT NULL,"
				+ "createUnixTime BIGINT NOT NULL"
				+ ");");
		db.execSQL("CREATE TABLE " + SELECTION_TABLE_NAME + "("
				+ "retainerId     TEXT PRIMARY KEY NOT NULL,"
				+ "registeredTown INTEGER,"
				+ "taxRate        INTEGER,"
				+ "listingCount   INTEGER,"
				// 残存日時は0を初期値とする(null不可)
				+ "expiryDate     BIGINT NOT NULL DEFAULT 0"
				+ ");");
	}

	/** テーブル削除 */
	public static void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + RETAINER_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + SELECTION_TABLE_NAME);
	}

	/**
	 * 指定したIDのステータス有効なリテイナーを取得する
	 *
	 * @param cid リテイナーID
	 * @return 該当リテイナー (なければnull)
	 */
	public RetainerListDto.Retainer find(String cid) {
		int enable = DataStorage.getInstance().getAppDefineInteger("RETAINER_STATUS_ENABLE");
		// A retainer stored with any status other than the configured enable value counts as not
		// found, and the method returns null.
		String selection = "status = ? and retainerId = ?";
		String[] selectionArgs = {String.valueOf(enable), cid};

		try (Cursor cursor = db.query(RETAINER_TABLE_NAME, null, selection, selectionArgs, null, null, null)) {
			// retainerId is the primary key, so at most one row matches and only the first is
			// read.
			if (cursor.moveToFirst())
				return retainerFromCursor(cursor);
		}

		return null;
	}

	/**
	 * ステータス有効なリテイナーを取得する
	 */
	public List<RetainerListDto.Retainer> findAll() {
		int enable = DataStorage.getInstance().getAppDefineInteger("RETAINER_STATUS_ENABLE");
		List<RetainerListDto.Retainer> results = new ArrayList<>();

		// An empty table or no enabled rows gives an empty list, not null.
		try (Cursor cursor = db.query(RETAINER_TABLE_NAME, null, "status = ?", new String[]{String.valueOf(enable)}, null, null, null)) {
			while (cursor.moveToNext()) {
				results.add(retainerFromCursor(cursor));
			}
		}

		return results;
	}

	/**
	 * Returns one entry per enabled retainer, with its selection fields taken from the joined
	 * table. index is the 1-based position of the row in the cursor, so the third row read gets
	 * index 3. The query has no ORDER BY, so that position follows the order SQLite returns.
	 */
	public List<MarketListingRetainerSelection> findSelections() {
		int enable = DataStorage.getInstance().getAppDefineInteger("RETAINER_STATUS_ENABLE");
		List<MarketListingRetainerSelection> results = new ArrayList<>();

		int index = 1;
		String sql = SELECTION_SELECT_SQL;
		String[] selectionArgs = {String.valueOf(enable)};
		try (Cursor cursor = db.rawQuery(sql, selectionArgs)) {
			while (cursor.moveToNext()) {
				MarketListingRetainerSelection entry = selectionFromCursor(cursor, index);
				results.add(entry);
				index++;
			}
		}

		return results;
	}

	/** レコード登録 */
	public void registerRetainers(List<RetainerListDto.Retainer> retainers) {
		// データ初期化
		db.delete(RETAINER_TABLE_NAME, null, null);

		// 作成日時順にソート
		Collections.sort(retainers, new Comparator<RetainerListDto.Retainer>() {
			@Override
			public int compare(RetainerListDto.Retainer o1, RetainerListDto.Retainer o2) {
				// Collections.sort reorders the caller's list in place, oldest createUnixTime
				// first, so rows are inserted in that order.
				return o1.createUnixTime.compareTo(o2.createUnixTime);
			}
		});

		// 問い合わせひとかたまりの数
		int splitCount = MAX_VARIABLE_NUMBER / COLUMN_COUNT;
		// 分割数
		int divideCount = (int) Math.ceil((double) retainers.size() / (double) splitCount);

		// splitCount is how many 5-parameter rows fit under MAX_VARIABLE_NUMBER, and divideCount
		// rounds up. For example, with a splitCount of 199 and 450 retainers, divideCount is 3 and
		// the chunks hold 199, 199 and 450 − 398 = 52 rows. An empty list gives divideCount 0, so
		// after the delete the table stays empty.
		SQLiteStatement insertRetainerStatement = null;
		for (int i = 1; i <= divideCount; i++) {
			try {
				// 1クエリの中での入力タプル数
				int recordCount = i == divideCount ? retainers.size() - ((i - 1) * splitCount) : splitCount;

				// クエリ生成
				StringBuilder builder = new StringBuilder();
				builder.append(RETAINER_INSERT_SQL);
				// RETAINER_INSERT_SQL already holds one VALUES tuple, so recordCount − 1 more are
				// appended; 3 records give VALUES (...), (...), (...).
				for (int j = 1; j < recordCount; j++) {
					builder.append(", (?,?,?,?,?)");
				}
				// プリペアドステートメント生成
				insertRetainerStatement = db.compileStatement(builder.toString());

				for (int j = (i - 1) * splitCount; j < ((i - 1) * splitCount) + recordCount; j++) {
					// This is the offset of the row's first parameter within the chunk: the k-th
					// row (0-based) starts at k × 5, so row 2 binds parameters 11 to 15.
					int index = (j - ((i - 1) * splitCount)) * 5;
					setInsertStatement(retainers.get(j), insertRetainerStatement, index);
				}

				// INSERT OR REPLACE means that a retainerId appearing twice in the list keeps the
				// later-sorted row instead of failing.
				insertRetainerStatement.execute();
			} finally {
				// Each chunk compiles its own statement, so it is closed after the chunk runs,
				// whether or not the insert threw.
				if (insertRetainerStatement != null)
					insertRetainerStatement.close();
			}
		}
	}

	/**
	 * 選択リテイナーのデータを登録
	 * @param retainerId リテイナーID
	 * @param dto リテイナー照会結果
	 * @return 成否
	 */
	public boolean registerSelection(String retainerId, RetainerInfoDto dto) {
		ContentValues values = new ContentValues();

		values.put("retainerId", retainerId);
		values.put("registeredTown", dto.town);
		values.put("taxRate", dto.taxRate);
		values.put("listingCount", dto.marketRack.size());

		// This works as an upsert of these four columns. If the insert is ignored because the
		// retainerId already has a row, the update overwrites those columns in place. A REPLACE
		// would delete the old row and reset expiryDate to its default of 0. The method returns
		// true if either step wrote something.
		return db.insertWithOnConflict(SELECTION_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1
				|| db.update(SELECTION_TABLE_NAME, values,
				"retainerId = ?", new String[] { retainerId }) > 0;
	}

	/**
	 * 選択リテイナーの出品数を更新
	 * @param retainerId リテイナーID
	 * @param listingCount 出品数
	 * @return 成否
	 */
	public boolean updateSelection(String retainerId, int listingCount) {
		ContentValues values = new ContentValues();

		values.put("listingCount", listingCount);

		// Only an existing row is changed; the method returns false when there is no selection row
		// for retainerId, because nothing is created here.
		return db.update(SELECTION_TABLE_NAME, values,
				"retainerId = ?", new String[] { retainerId }) > 0;
	}

	/**
	 * 残存日時の登録
	 * @param retainerId リテイナーID
	 * @param expiryDate 残存日時
	 * @return 登録の成否
	 */
	public boolean registerExpiryDate(String retainerId, long expiryDate) {
		ContentValues values = new ContentValues();

		values.put("retainerId", retainerId);
		values.put("expiryDate", expiryDate);

		// This uses the same insert-then-update pattern as registerSelection, but for expiryDate
		// alone. A newly created row has NULL town, tax rate and listing count, while an existing
		// row keeps its values.
		return db.insertWithOnConflict(SELECTION_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1
				|| db.update(SELECTION_TABLE_NAME, values,
				"retainerId = ?", new String[] { retainerId }) > 0;
	}

	/**
	 * SQLite parameters are 1-based, so one retainer fills slots index + 1 to index + 5; isRenamed
	 * is stored as 1 or 0 in the isRename column.
	 */
	private void setInsertStatement(RetainerListDto.Retainer retainer, SQLiteStatement statement, int index) {
		statement.bindString(index + 1, retainer.retainerId);
		statement.bindString(index + 2, retainer.retainerName);
		statement.bindLong(index + 3, retainer.status);
		statement.bindLong(index + 4, retainer.isRenamed ? 1 : 0);
		statement.bindLong(index + 5, retainer.createUnixTime);
	}

	/**
	 * Columns are read by name, so this works both for the plain table query and for the joined
	 * query with extra columns; isRename becomes true only when it is stored as exactly 1.
	 */
	private RetainerListDto.Retainer retainerFromCursor(Cursor cursor) {
		return new RetainerListDto.Retainer(
				cursor.getLong(cursor.getColumnIndex("createUnixTime")),
				cursor.getInt(cursor.getColumnIndex("status")),
				cursor.getString(cursor.getColumnIndex("retainerId")),
				cursor.getString(cursor.getColumnIndex("retainerName")),
				cursor.getInt(cursor.getColumnIndex("isRename")) == 1
		);
	}

	/**
	 * The nullable selection columns are checked with isNull before reading, so a missing value
	 * stays null rather than becoming 0; registeredTown is looked up as a Town through
	 * DataStorage.
	 */
	private MarketListingRetainerSelection selectionFromCursor(Cursor cursor, int index) {
		return new MarketListingRetainerSelection(
				retainerFromCursor(cursor),
				cursor.isNull(cursor.getColumnIndex("registeredTown")) ? null :
						DataStorage.getInstance().getTown(cursor.getInt(cursor.getColumnIndex("registeredTown"))),
				cursor.isNull(cursor.getColumnIndex("taxRate")) ? null :
						cursor.getInt(cursor.getColumnIndex("taxRate")),
				cursor.isNull(cursor.getColumnIndex("listingCount")) ? null :
						cursor.getInt(cursor.getColumnIndex("listingCount")),
				cursor.getLong(cursor.getColumnIndex("expiryDate")),
				index
		);
	}

}

/*
 * Stores each retainer's sale history in t_transaction_history and returns it joined with item
 * data. registerTransactionHistory inserts rows in chunks sized to the SQL variable limit.
 * deleteTransactionHistory clears one retainer's rows, or the whole table. find reads a retainer's
 * rows newest first, loads the referenced Items with a single GameResourceMethods.readItems call
 * and pairs each row with its Item. The table has no primary or unique key, so each insert appends
 * rows and the OR REPLACE in INSERT_SQL never finds a conflict.
 */
package com.quanefen.sight.db.dao.app;

import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.db.methods.GameResourceMethods;
import com.quanefen.sight.dto.TransactionHistoryDto;
import com.quanefen.sight.dto.game.Item;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * 販売履歴のDAOクラス
 */
public class TransactionHistoryDao extends BaseDao {
    /** クエリ生成 */
    private final static String INSERT_SQL = "INSERT OR REPLACE INTO t_transaction_history" +
            "(retainerId, catalogId, stack, hq, icon, sellPrice, buyCharacterName, buyRealDate)" +
            " VALUES (?,?,?,?,?,?,?,?)";

    /** テーブル名 */
    private final static String TABLE_NAME = "t_transaction_history";
    /** カラム数 */
    private final static Integer COLUMN_COUNT = 8;

    public TransactionHistoryDao(SQLiteDatabase db) {
        super(db);
    }

    /** テーブル構築 */
    public static void createTable(SQLiteDatabase db) {
        // No column is unique, so a sale stored twice becomes two rows; deleteTransactionHistory
        // is the way to remove a retainer's rows before storing them again.
        db.execSQL("CREATE TABLE " + TABLE_NAME + "("
                + "retainerId         TEXT NOT NULL,"
                + "catalogId          INTEGER NOT NULL,"
                + "stack              INTEGER NOT NULL,"
                + "hq                 INTEGER NOT NULL,"
                + "icon               TEXT NOT NULL,"
                + "sellPrice          INTEGER NOT NULL,"
                + "buyCharacterName   TEXT NOT NULL,"
                + "buyRealDate        BIGINT NOT NULL"
                + ");");
    }

    /** テーブル削除 */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /**
     * 指定したリテイナーの全履歴を消去
     * @param retainerId リテイナーID (nullまたは空ならデータ全体)
     */
    public void deleteTransactionHistory(String retainerId) {
        // A null or empty retainerId passes a null clause, which deletes the rows of every
        // retainer.
        db.delete(TABLE_NAME,
                retainerId == null || retainerId.isEmpty() ? null : "retainerId = ?",
                retainerId == null || retainerId.isEmpty() ? null : new String[] { retainerId });
    }

    /**
     * 指定したリテイナーIDの取引データを全て取得する
     *
     * @param retainerId リテイナーID
     * @return 取引履歴リスト
     */
    public List<TransactionHistoryDto.FullTransactionHistory> find(String retainerId) {
        List<TransactionHistoryDto.BaseTransactionHistory> records = new ArrayList<>();

        // Rows come back newest sale first, and the final list keeps that order.
        try (Cursor cursor = db.query(TABLE_NAME, null, "retainerId = ?",
                new String[]{retainerId}, null, null, "buyRealDate DESC")) {
            while (cursor.moveToNext()) {
                records.add(new TransactionHistoryDto.BaseTransactionHistory(
                        cursor.getInt(cursor.getColumnIndex("catalogId")),
                        cursor.getInt(cursor.getColumnIndex("stack")),
                        cursor.getInt(cursor.getColumnIndex("hq")),
                        cursor.getString(cursor.getColumnIndex("icon")),
                        cursor.getInt(cursor.getColumnIndex("sellPrice")),
                        cursor.getString(cursor.getColumnIndex("buyCharacterName")),
                        cursor.getLong(cursor.getColumnIndex("buyRealDate"))));
            }
        }

        // 完全なデータとするためItemを読み込む
        Set<Integer> catalogIds = new HashSet<>();
        // Collecting the ids in a set means each catalogId is requested only once, even if it was
        // sold many times.
        for (final TransactionHistoryDto.BaseTransactionHistory history : records) {
            catalogIds.add(history.catalogId);
        }
        List<Item> items = GameResourceMethods.readItems(new ArrayList<>(catalogIds));

        List<TransactionHistoryDto.FullTransactionHistory> fullRecords = new ArrayList<>();
        for (final TransactionHistoryDto.BaseTransactionHistory history : records) {
            // Each history does a linear search of the loaded items, comparing its catalogId with
            // Item.key.
            Item item = IterableUtils.find(items, new Predicate<Item>() {
                @Override
                public boolean evaluate(Item object) {
                    return history.catalogId.equals(object.key);
                }
            });
            // A history whose catalogId has no loaded Item is dropped, so the result can be
            // shorter than the stored rows.
            if (item == null) continue;
            fullRecords.add(new TransactionHistoryDto.FullTransactionHistory(item, history));
        }
        return fullRecords;
    }

    /**
     * レコード登録
     * @param retainerId リテイナーID
     * @param dtos 取引履歴
     */
    public void registerTransactionHistory(String retainerId, List<TransactionHistoryDto.BaseTransactionHistory> dtos) {
        // 問い合わせひとかたまりの数
        int splitCount = MAX_VARIABLE_NUMBER / COLUMN_COUNT;
        // 分割数
        int divideCount = (int) Math.ceil((double) dtos.size() / (double) splitCount);

        // Chunking works as in the retainer insert: splitCount rows of 8 parameters fit under
        // MAX_VARIABLE_NUMBER, and divideCount rounds up. For example, a splitCount of 124 and 300
        // histories give chunks of 124, 124 and 52 rows. An empty list runs no chunk and inserts
        // nothing.
        SQLiteStatement insertStatement = null;
        for (int i = 1; i <= divideCount; i++) {
            try {
                // 1クエリの中での入力タプル数
                int recordCount = i == divideCount ? dtos.size() - ((i - 1) * splitCount) : splitCount;

                // クエリ生成
                StringBuilder builder = new StringBuilder();
                builder.append(INSERT_SQL);
                // INSERT_SQL already holds one tuple, so recordCount − 1 more are appended.
                for (int j = 1; j < recordCount; j++) {
                    builder.append(", (?,?,?,?,?,?,?,?)");
                }

                // プリペアドステートメント生成
                insertStatement = db.compileStatement(builder.toString());

                for (int j = (i - 1) * splitCount; j < ((i - 1) * splitCount) + recordCount; j++) {
                    // This is the parameter offset of the row within the chunk; the third row
                    // (position 2) starts at 16 and binds parameters 17 to 24.
                    int index = (j - ((i - 1) * splitCount)) * COLUMN_COUNT;
                    setInsertStatement(retainerId, dtos.get(j), insertStatement, index);
                }

                insertStatement.execute();
            } finally {
                // Each chunk's statement is closed after it runs, even if binding or executing
                // threw.
                if (insertStatement != null)
                    insertStatement.close();
            }
        }
    }

    /**
     * Binds one history into eight 1-based slots after index. retainerId comes from the argument,
     * not the DTO, so every row written in one call is stored under that retainer.
     */
    private void setInsertStatement(String retainerId, TransactionHistoryDto.BaseTransactionHistory dto, SQLiteStatement statement, int index) {
        statement.bindString(index + 1, retainerId);
        statement.bindLong(index + 2, dto.catalogId);
        statement.bindLong(index + 3, dto.stack);
        statement.bindLong(index + 4, dto.hq);
        statement.bindString(index + 5, dto.icon);
        statement.bindLong(index + 6, dto.sellPrice);
        statement.bindString(index + 7, dto.buyCharacterName);
        statement.bindLong(index + 8, dto.buyRealDate);
    }
}

package com.quanefen.sight.db.dao.app;

import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.CurrencyHistoryDto;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Class of DAO concerning with the usage history of in-game currency.
 */
public class CurrencyHistoryDao extends BaseDao
{
    /** Table name */
    private static final String TABLE_NAME = "t_currency_history";
    /** Number of columns */
    private static final Integer COLUMN_COUNT = 4;

    /**
     * Constructor
     *
     * @param db DB object
     */
    public CurrencyHistoryDao(SQLiteDatabase db)
    {
        super(db);
    }

    /**
     * Create a table.
     *
     * @param db DB object
     */
    public static void createTable(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE " + TABLE_NAME + "("
                + "historyType    INTEGER NOT NULL,"
                + "usageType      TEXT NOT NULL,"
                + "amount         INTEGER NOT NULL,"
                + "createdAt      BIGINT NOT NULL"
                + ");");
    }

    /**
     * drop table
     *
     * @param db DB object
     */
    public static void dropTable(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }


    /**
     * Get the usage history of in-game currency
     *
     * @param historyType data type
     * @return usage history of in-game currency
     */
    public List<CurrencyHistoryDto.CurrencyHistory> findCurrencyHistory(int historyType)
    {
        List<CurrencyHistoryDto.CurrencyHistory> currencyHistory = new ArrayList<>();
        // Newest first by createdAt. Only rows of the given historyType are read, and the returned
        // entries do not carry the type.
        Cursor cursor = db.query(
                TABLE_NAME,
                null,
                "historyType = ?",
                new String[]{String.valueOf(historyType)},
                null,
                null,
                "createdAt DESC"
        );

        try
        {
            while (cursor.moveToNext())
            {
                currencyHistory.add(historyFromCursor(cursor));
            }
        }
        finally
        {
            cursor.close();
        }

        return currencyHistory;
    }

    /**
     * Register the usage history of in-game currency
     *
     * @param currencyHistory usage history of in-game currency
     * @param historyType data type
     */
    public void registerCurrencyHistory(List<CurrencyHistoryDto.CurrencyHistory> currencyHistory, int historyType)
    {
        // if the number of "?" exceed the upper limit of "MAX_VARIABLE_NUMBER", they split SQL.
        // Number of records that fit into one SQL statement
        int historyPerQuery = (int) Math.floor(MAX_VARIABLE_NUMBER / COLUMN_COUNT);
        // Number of SQL statements needed for all records
        int queryTimes = (int) Math.ceil(currencyHistory.size() / (double) historyPerQuery);

        // Delete existing items
        db.delete(TABLE_NAME, "historyType = ?", new String[]{String.valueOf(historyType)});

        // The delete above runs before any insert, so the records of historyType are replaced as a
        // whole. An empty list gives queryTimes 0 and only clears that type. Example: with a limit
        // of 100 variables, 100 / 4 = 25 rows fit per statement, so 60 records take 3 statements
        // of 25, 25 and 10 rows.
        SQLiteStatement statement = null;

        int numHistory;
        for (int queryPos = 1; queryPos <= queryTimes; queryPos++)
        {
            try
            {
                // Only the last statement may be shorter. For 60 records at 25 per statement it
                // holds 60 - 2 * 25 = 10 rows.
                if (queryPos == queryTimes)
                {
                    // Last time, the actual "?" number is used here.
                    numHistory = currencyHistory.size() - (queryPos - 1) * historyPerQuery;
                }
                else
                {
                    // use the planned "?" number even if in any time other than the last time
                    numHistory = historyPerQuery;
                }

                // Generate SQL
                StringBuilder builder = new StringBuilder();
                builder.append("INSERT OR REPLACE INTO ").append(TABLE_NAME)
                        .append("(historyType, usageType, amount, createdAt").append(")")
                        .append("VALUES (?,?,?,?)");
                // The loop starts at 1 because the first value group is already in the string.
                // This gives exactly numHistory groups to match the bindings below.
                for (int queryHistoryPos = 1; queryHistoryPos < numHistory; queryHistoryPos++) {
                    builder.append(", (?,?,?,?)");
                }
                statement = db.compileStatement(builder.toString());


                // add history by binding
                int startHistory = historyPerQuery * (queryPos - 1);
                int howManyHistory = numHistory;
                int lastRecordOfThisRange = startHistory + howManyHistory;
                for (int historyPos = startHistory; historyPos < lastRecordOfThisRange; historyPos++)
                {
                    int historyPosCurrentQuery = historyPos - startHistory;
                    // Placeholders are 1-based with four per row, so row k of this statement binds
                    // positions 4k+1 to 4k+4.
                    int bindNumber = COLUMN_COUNT * historyPosCurrentQuery;
                    setInsertStatement(currencyHistory.get(historyPos), historyType, statement, bindNumber);
                }

                statement.execute();
            }
            finally
            {
                //If there is SQL statement, they must be closed
                if (statement != null)
                {
                    statement.close();
                }
            }
        }
    }

    /**
     * bind the history
     *
     * @param history history
     * @param historyType data type
     * @param statement SQLite statement
     * @param bindNumber number
     */
    private void setInsertStatement(CurrencyHistoryDto.CurrencyHistory history, int historyType, SQLiteStatement statement, int bindNumber)
    {
        // Bind order must follow the INSERT column list: historyType, usageType, amount,
        // createdAt.
        statement.bindLong(bindNumber + 1, historyType);
        statement.bindString(bindNumber + 2, history.typeName);
        statement.bindLong(bindNumber + 3, history.amount);
        statement.bindLong(bindNumber + 4, history.createdAt);
    }

    /**
     * @param cursor cursor
     * @return history
     */
    private CurrencyHistoryDto.CurrencyHistory historyFromCursor(Cursor cursor)
    {
        return new CurrencyHistoryDto.CurrencyHistory(
                cursor.getString(cursor.getColumnIndex("usageType")),
                cursor.getInt(cursor.getColumnIndex("amount")),
                cursor.getLong(cursor.getColumnIndex("createdAt"))
        );
    }
}

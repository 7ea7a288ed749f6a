package com.quanefen.sight.db.dao.app;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanefen.sight.common.util.ConfigUtil;
import com.quanefen.sight.db.AbstractClassAdapter;
import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.MessageListDto;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Class of DAO concerning with the chat
 */
public class MessageDao extends BaseDao
{
    /** Table name */
    private static final String MESSAGE_TABLE_NAME = "t_message";
    /** table name(hide) */
    private static final String HIDE_TABLE_NAME = "t_message_hide";
    /** number of columns */
    private static final Integer COLUMN_COUNT = 9;

    /**
     * Gson
     */
    private final Gson gson;

    /**
     * constructor.
     *
     * @param db DB object
     */
    public MessageDao(SQLiteDatabase db)
    {
        super(db);

        // GSON
        GsonBuilder builder = new GsonBuilder();
        // data is written as MessageData JSON through this Gson, and messageFromCursor reads it
        // back through the same instance. The registered adapter therefore governs both
        // directions.
        builder.registerTypeAdapter(
                MessageListDto.MessageData.class,
                new AbstractClassAdapter<MessageListDto.MessageData>()
        );
        gson = builder.create();
    }

    /**
     * Create a table.
     *
     * @param db DB object
     */
    public static void createTables(SQLiteDatabase db)
    {
        // (rid, seqNum) identifies a message. The INSERT OR REPLACE in registerMessages relies on
        // this key to overwrite existing rows.
        db.execSQL("CREATE TABLE " + MESSAGE_TABLE_NAME + "("
                + "rid        TEXT NOT NULL,"
                + "seqNum     INTEGER NOT NULL,"
                + "type       INTEGER NOT NULL,"
                + "subType    TEXT,"
                + "data       BLOB,"
                + "createdAt  BIGINT NOT NULL,"
                + "deletedAt  BIGINT NOT NULL,"
                + "censoredAt BIGINT NOT NULL,"
                + "uuid       TEXT,"
                + "PRIMARY KEY (rid, seqNum)"
                + ");");

        // Hidden entries live in their own table, so truncate and dropMessageTable leave them in
        // place.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + HIDE_TABLE_NAME + "("
                + "rid    TEXT NOT NULL,"
                + "seqNum INTEGER NOT NULL,"
                + "PRIMARY KEY (rid, seqNum)"
                + ");");
    }

    /**
     * DROP table
     *
     * @param db DB object
     */
    public static void dropTables(SQLiteDatabase db)
    {
        dropMessageTable(db);
        dropMessageHideTable(db);
    }

    /**
     * Delete the table.
     *
     * @param db DB Object
     */
    public static void dropMessageTable(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE_NAME);
    }

    /**
     * Delete the table of hidden messages.
     *
     * @param db DB Object
     */
    public static void dropMessageHideTable(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS " + HIDE_TABLE_NAME);
    }

    /**
     * Delete the data.
     *
     * @param db DB Object
     */
    public static void truncate(SQLiteDatabase db)
    {
        // Clears the messages of every rid. Hidden records are kept.
        db.delete(MESSAGE_TABLE_NAME, null, null);
    }


    /**
     * Get a chat message.
     *
     * @param rid rid
     * @param seqNum seqNum
     * @return chat message
     */
    public MessageListDto.Message findMessage(String rid, int seqNum)
    {
        Cursor cursor = db.query(MESSAGE_TABLE_NAME, null, "rid = ? AND seqNum = ?", new String[]{ rid, String.valueOf(seqNum) }, null, null, null);

        try
        {
            // Returns null when no message has this rid and seqNum.
            return cursor.moveToFirst() ? messageFromCursor(cursor) : null;
        }
        finally
        {
            cursor.close();
        }
    }


    /**
     * Get a chat message.
     *
     * @param rid rid
     * @return chat message
     */
    public List<MessageListDto.Message> findMessages(String rid)
    {
        // Unlike the range queries below, this method and the next one do not exclude seqNums
        // listed in t_message_hide.
        Cursor cursor = db.query(MESSAGE_TABLE_NAME, null, "rid = ? ORDER BY seqNum ASC", new String[]{ rid }, null, null, null);

        List<MessageListDto.Message> messages = new ArrayList<>();

        try
        {
            while (cursor.moveToNext())
            {
                messages.add(messageFromCursor(cursor));
            }
        }
        finally
        {
            cursor.close();
        }

        return messages;
    }


    /**
     * Get a chat message.
     *
     * @param rid rid
     * @param seqNum seqNum
     * @return chat message
     */
    public List<MessageListDto.Message> findMessages(String rid, int seqNum)
    {
        // Exclusive: only messages after seqNum are returned.
        Cursor cursor = db.query(MESSAGE_TABLE_NAME, null, "rid = ? AND seqNum > ? ORDER BY seqNum ASC", new String[]{ rid, String.valueOf(seqNum) }, null, null, null);

        List<MessageListDto.Message> messages = new ArrayList<>();

        try
        {
            while (cursor.moveToNext())
            {
                messages.add(messageFromCursor(cursor));
            }
        }
        finally
        {
            cursor.close();
        }

        return messages;
    }


    /**
     * Get a chat message.
     *
     * @param rid rid
     * @param startSeqNum start seqNum
     * @param endSeqNum end seqNum
     * @return chat message
     */
    public List<MessageListDto.Message> findMessages(String rid, int startSeqNum, int endSeqNum)
    {
        // Half-open range: startSeqNum is included and endSeqNum is not. Hidden seqNums of the
        // same rid are skipped.
        Cursor cursor = db.query(
                MESSAGE_TABLE_NAME,
                null,
                "rid = ? AND seqNum >= ? AND seqNum < ? AND seqNum NOT IN (SELECT seqNum FROM t_message_hide WHERE rid = ?)",
                new String[]{ rid, String.valueOf(startSeqNum), String.valueOf(endSeqNum), rid },
                null,
                null,
                "seqNum"
        );

        List<MessageListDto.Message> messages = new ArrayList<>();

        try
        {
            while (cursor.moveToNext())
            {
                messages.add(messageFromCursor(cursor));
            }
        }
        finally
        {
            cursor.close();
        }

        return messages;
    }


    /**
     * Get chat message records that are older than the received sequence number.
     *
     * @param rid rid.
     * @param seqNum seqNum.
     * @return chat message
     */
    public List<MessageListDto.Message> findPrevMessages(String rid, Integer seqNum)
    {
        // Integer.parseInt throws NumberFormatException if the property is not an integer.
        int limit = Integer.parseInt(ConfigUtil.getProperty("api.message.result.limit"));

        // DESC with LIMIT picks the newest messages below seqNum. For seqNum 100 and a limit of 3
        // that is 99, 98, 97 when none are hidden.
        Cursor cursor = db.query(
                MESSAGE_TABLE_NAME,
                null,
                "rid = ? AND seqNum < ? AND seqNum NOT IN (SELECT seqNum FROM t_message_hide WHERE rid = ?) ORDER BY seqNum DESC LIMIT ?",
                new String[]{ rid, String.valueOf(seqNum), rid, String.valueOf(limit) },
                null,
                null,
                null
        );

        List<MessageListDto.Message> messages = new ArrayList<>();

        try
        {
            while (cursor.moveToNext())
            {
                messages.add(messageFromCursor(cursor));
            }
        }
        finally
        {
            cursor.close();
        }

        // Restores ascending order, here 97, 98, 99, matching the other finders.
        Collections.reverse(messages);

        return messages;
    }


    /**
     * Register a single message.
     *
     * @param message chat message
     * @param rid rid.
     * @return true:success, false:failed
     */
    public boolean registerMessage(MessageListDto.Message message, String rid)
    {
        ContentValues values = new ContentValues();
        values.put("rid", rid);
        values.put("seqNum", message.seqNum);
        values.put("type", message.type);
        values.put("subType", message.subType);
        // Stored as JSON bytes in the platform default charset, which messageFromCursor decodes
        // with the same default.
        values.put("data", gson.toJson(message.data, MessageListDto.MessageData.class).getBytes());
        values.put("createdAt", message.createdAt);
        values.put("deletedAt", message.deletedAt);
        values.put("censoredAt", message.censoredAt);
        values.put("uuid", message.uuid);

        // Plain insert: an existing (rid, seqNum) makes this return false without changing the
        // row.
        return db.insert(MESSAGE_TABLE_NAME, null, values) != -1;
    }


    /**
     * Register each message.
     *
     * @param messages chat message
     * @param rid rid
     * @param saveSeqNum Which record should we save from the beginning?
     */
    public void registerMessages(List<MessageListDto.Message> messages, String rid, int saveSeqNum)
    {
        // delete old chat message
        db.delete(MESSAGE_TABLE_NAME, "rid = ? AND seqNum < ?", new String[]{rid, String.valueOf(saveSeqNum)});


        // if the number of "?" exceed the upper limit of "MAX_VARIABLE_NUMBER", they split SQL.
        // Number of records that fit into one SQL statement
        int historyPerQuery = (int) Math.floor(MAX_VARIABLE_NUMBER / COLUMN_COUNT);
        // Number of SQL statements needed for all records
        int queryTimes = (int) Math.ceil(messages.size() / (double) historyPerQuery);

        // Messages of rid below saveSeqNum are removed before anything is inserted, even when
        // messages is empty. Example: with a limit of 90 variables, 90 / 9 = 10 rows fit per
        // statement, so 25 messages take 3 statements of 10, 10 and 5 rows.
        SQLiteStatement statement = null;

        int numHistory;
        for (int queryPos = 1; queryPos <= queryTimes; queryPos++)
        {
            try
            {
                if (queryPos == queryTimes)
                {
                    // Last time, the actual "?" number is used here.
                    numHistory = messages.size() - (queryPos - 1) * historyPerQuery;
                }
                else
                {
                    // use the planned "?" number even if in any time other than the last time
                    numHistory = historyPerQuery;
                }

                // Generate SQL
                StringBuilder builder = new StringBuilder();
                builder.append("INSERT OR REPLACE INTO ").append(MESSAGE_TABLE_NAME)
                        .append("(rid, seqNum, type, subType, data, createdAt, deletedAt, censoredAt, uuid").append(")")
                        .append("VALUES (?,?,?,?,?,?,?,?,?)");
                // The loop starts at 1 because the first group is already in the string. The
                // statement then has exactly numHistory groups of nine.
                for (int queryHistoryPos = 1; queryHistoryPos < numHistory; queryHistoryPos++) {
                    builder.append(", (?,?,?,?,?,?,?,?,?)");
                }
                statement = db.compileStatement(builder.toString());


                // add history to be binding
                int startHistory = historyPerQuery * (queryPos - 1);
                int howManyHistory = numHistory;
                int lastRecordOfThisRange = startHistory + howManyHistory;
                for (int historyPos = startHistory; historyPos < lastRecordOfThisRange; historyPos++)
                {
                    int historyPosCurrentQuery = historyPos - startHistory;
                    // Nine 1-based placeholders per row, so row k of this statement binds
                    // positions 9k+1 to 9k+9.
                    int bindNumber = COLUMN_COUNT * historyPosCurrentQuery;
                    setInsertStatement(messages.get(historyPos), rid, statement, bindNumber);
                }

                statement.executeInsert();
            }
            finally
            {
                // If there is SQL statement, they must be closed.
                if (statement != null)
                {
                    statement.close();
                }
            }
        }
    }

    /**
     * Set data to be bound.
     *
     * @param message message
     * @param rid rid
     * @param statement SQLite statement
     * @param bindNumber bind number
     */
    private void setInsertStatement(MessageListDto.Message message, String rid, SQLiteStatement statement, int bindNumber)
    {
        // Bind order must follow the INSERT column list.
        statement.bindString(bindNumber + 1, rid);
        statement.bindLong(bindNumber + 2, message.seqNum);
        statement.bindLong(bindNumber + 3, message.type);
        statement.bindLong(bindNumber + 4, message.subType);
        statement.bindBlob(bindNumber + 5, gson.toJson(message.data, MessageListDto.MessageData.class).getBytes());
        statement.bindLong(bindNumber + 6, message.createdAt);
        statement.bindLong(bindNumber + 7, message.deletedAt);
        statement.bindLong(bindNumber + 8, message.censoredAt);
        // uuid is nullable in the schema, so a missing value is bound explicitly as SQL NULL.
        if (message.uuid == null)
        {
            statement.bindNull(bindNumber + 9);
        }
        else
        {
            statement.bindString(bindNumber + 9, message.uuid);
        }
    }


    /**
     * Delete a chat message and record it as hidden.
     *
     * @param rid rid
     * @param seqNum seqNum
     * @return true if the message was deleted, false otherwise
     */
    public boolean hideMessage(String rid, int seqNum)
    {
        // The row is removed from t_message first. The hidden record is added only when a row was
        // actually removed, so hiding a message that is not stored locally records nothing and
        // returns false.
        boolean result = db.delete(MESSAGE_TABLE_NAME, "rid = ? AND seqNum = ?", new String[]{ rid, String.valueOf(seqNum) }) > 0;

        if (result)
        {
            ContentValues values = new ContentValues();
            values.put("rid", rid);
            values.put("seqNum", seqNum);

            // The result of this insert is not checked. The return value reflects only the delete.
            db.insert(HIDE_TABLE_NAME, null, values);
        }

        return result;
    }


    /**
     * Check whether the chat message is hidden.
     *
     * @param rid rid
     * @param seqNum seqNum
     * @return If they are already deleted, they return "true"; when they are not, they return "false"
     */
    public boolean isMessageHidden(String rid, int seqNum)
    {
        Cursor cursor = db.query(HIDE_TABLE_NAME, null, "rid = ? AND seqNum = ?", new String[]{ rid, String.valueOf(seqNum) }, null, null, null);

        try
        {
            return cursor.moveToFirst();
        }
        finally
        {
            cursor.close();
        }
    }


    /**
     * Search the information on the the deleted chat messages.
     *
     * @param rid rid.
     * @return information on deleted chat messages.
     */
    public List<Integer> findHiddenMessagesWithSeqNumFrom(String rid)
    {
        // Every hidden seqNum for rid, in ascending order.
        Cursor cursor = db.query(HIDE_TABLE_NAME, null,"rid = ? ORDER BY seqNum ASC", new String[]{ rid }, null, null, null);

        List<Integer> hiddenSequenceNumbers = new ArrayList<>();

        try
        {
            while (cursor.moveToNext())
            {
                hiddenSequenceNumbers.add(cursor.getInt(cursor.getColumnIndex("seqNum")));
            }
        }
        finally
        {
            cursor.close();
        }

        return hiddenSequenceNumbers;
    }


    /**
     * Here's a hidden sequential number that's over the seqNum given as an argument.
     *
     * @param rid rid
     * @param seqNum sequential number.
     * @return Array with hidden sequential numbers
     */
    public List<Integer> findHiddenMessagesWithSeqNumFrom(String rid, int seqNum)
    {
        // Inclusive: seqNum itself is returned if hidden, unlike findMessages(rid, seqNum), which
        // starts after it.
        Cursor cursor = db.query(HIDE_TABLE_NAME, null,"rid = ? AND seqNum >= ? ORDER BY seqNum ASC", new String[]{ rid, String.valueOf(seqNum) }, null, null, null);

        List<Integer> hiddenSequenceNumbers = new ArrayList<>();

        try
        {
            while (cursor.moveToNext())
            {
                hiddenSequenceNumbers.add(cursor.getInt(cursor.getColumnIndex("seqNum")));
            }
        }
        finally
        {
            cursor.close();
        }

        return hiddenSequenceNumbers;
    }


    /**
     * Delete a message.
     *
     * @param rid rid
     * @param seqNum seqNum
     * @param deletedAt Date and time when you deleted
     * @return true:success, false:failed
     */
    public boolean deleteMessage(String rid, int seqNum, long deletedAt)
    {
        ContentValues values = new ContentValues();
        // Only deletedAt changes, and the row stays in place. Unlike with hideMessage, the message
        // is still returned by the finders.
        values.put("deletedAt", deletedAt);

        return db.update(MESSAGE_TABLE_NAME, values, "rid = ? AND seqNum = ?", new String[]{ rid, String.valueOf(seqNum) }) != -1;
    }


    /**
     * Delete a message.
     *
     * @param rid rid
     * @return true:success, false:failed
     */
    public boolean deleteMessages(String rid)
    {
        // Physically removes all messages of rid and returns false when none existed. Hidden
        // records are kept.
        return db.delete(MESSAGE_TABLE_NAME, "rid = ?", new String[]{ rid }) > 0;
    }


    /**
     * Create the chat message with cursors.
     *
     * @param cursor cursor.
     * @return chat message.
     */
    private MessageListDto.Message messageFromCursor(Cursor cursor)
    {
        // rid is not part of the result.
        return new MessageListDto.Message(
            cursor.getInt(cursor.getColumnIndex("seqNum")),
            cursor.getInt(cursor.getColumnIndex("type")),
            cursor.getInt(cursor.getColumnIndex("subType")),
            gson.fromJson(new String(cursor.getBlob(cursor.getColumnIndex("data"))), MessageListDto.MessageData.class),
            cursor.getLong(cursor.getColumnIndex("createdAt")),
            cursor.getLong(cursor.getColumnIndex("deletedAt")),
            cursor.getLong(cursor.getColumnIndex("censoredAt")),
            cursor.getString(cursor.getColumnIndex("uuid"))
        );
    }
}

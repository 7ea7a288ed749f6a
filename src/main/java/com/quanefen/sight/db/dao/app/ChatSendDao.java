/*
 * Stores outgoing chat messages per room in a SQLCipher table keyed by rid and uuid, with send
 * status, timestamps, and the message payload as Gson JSON bytes. The message payload goes through
 * AbstractClassAdapter both when written and when read back. Callers insert a record once, then
 * update status and payload, query pending records for a room, and delete by room, by key, or by
 * status. updateDataType rewrites payloads stored in another JSON shape into the shape the current
 * Gson produces.
 */
package com.quanefen.sight.db.dao.app;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanefen.sight.db.AbstractClassAdapter;
import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.model.ChatSendModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSendDao extends BaseDao {
    private static final String TABLE_NAME = "t_chat_send";
    private static final Integer COLUMN_COUNT = 9;
    private static final String INSERT_SQL = new StringBuilder()
            .append("INSERT OR REPLACE INTO ").append(TABLE_NAME)
            .append("(rid, requestId, uuid, status, timestamp, type, subType, data, seqNum)VALUES (?,?,?,?,?,?,?,?,?)")
            .toString();

    private final Gson gson;

    /**
     * Registering AbstractClassAdapter for ChatSendModel.SentMessageData lets the data column hold
     * values of several concrete classes declared as that type.
     */
    public ChatSendDao(SQLiteDatabase db) {
        super(db);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(
                ChatSendModel.SentMessageData.class,
                new AbstractClassAdapter<ChatSendModel.SentMessageData>()
        );

        gson = gsonBuilder.create();
    }

    public static void createTables(SQLiteDatabase db) {
        // Safe to call repeatedly because of IF NOT EXISTS. The composite key allows the same uuid
        // in different rooms but only once per room.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + "rid        TEXT NOT NULL,"
                + "uuid       TEXT NOT NULL,"
                + "requestId  TEXT NOT NULL,"
                + "status     TEXT,"
                + "timestamp  INTEGER,"
                + "type       INTEGER NOT NULL,"
                + "subType    INTEGER NOT NULL,"
                + "data       BLOB ,"
                + "seqNum     INTEGER ,"
                + "PRIMARY KEY (rid, uuid)"
                + ");");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /**
     * Walks every row and rebuilds the payload of rows whose JSON "type" is not one of the three
     * ChatSend class names. It reads fields from "properties" according to the integer type
     * column. A JSONException skips only that row.
     */
    public void updateDataType() {

        Cursor cursor = db.query(
                TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null
        );

        try {
            while (cursor.moveToNext()) {
                try {
                    ChatSendModel.SentMessageData sentMessageData = null;

                    JSONObject jsonObject = new JSONObject(new String(cursor.getBlob(cursor.getColumnIndex("data"))));
                    if (jsonObject == JSONObject.NULL) {
                        continue;
                    }

                    String type = (String) jsonObject.get("type");

                    // These payloads are already in the current format, so the row is left as is.
                    if (type.equals("ChatSendStampData") || type.equals("ChatSendTextData") || type.equals("ChatSendQuoteData"))
                    {
                        continue;
                    }

                    String rid = cursor.getString(
                            cursor.getColumnIndex("rid")
                    );
                    String uuid = cursor.getString(
                            cursor.getColumnIndex("uuid")
                    );
                    int messageType = cursor.getInt(
                            cursor.getColumnIndex("type")
                    );

                    // Missing keys make get, getString, or getInt throw JSONException, which drops
                    // this row to the catch below.
                    JSONObject properties = (JSONObject) jsonObject.get("properties");

                    // 2: スタンプ, 3: テキスト, 4: 引用
                    switch (messageType) {
                        case 2: {
                            String cid = properties.getString("cid");
                            sentMessageData = new ChatSendModel.ChatSendStampData(cid);
                            break;
                        }
                        case 3: {
                            String cid = properties.getString("cid");
                            String text = properties.getString("text");
                            sentMessageData = new ChatSendModel.ChatSendTextData(cid, text);
                            break;
                        }
                        case 4: {
                            String cid = properties.getString("cid");
                            String text = properties.getString("text");
                            String quoteCid = properties.getString("quoteCid");
                            int quoteSeqNum = properties.getInt("quoteSeqNum");
                            sentMessageData = new ChatSendModel.ChatSendQuoteData(cid, text, quoteCid, quoteSeqNum);
                            break;
                        }
                   }

                   // A type column other than 2, 3, or 4 leaves sentMessageData null, so the row
                   // is not touched.
                   if (sentMessageData != null) {
                        ContentValues data = new ContentValues();
                        data.put("rid", rid);
                        data.put("uuid", uuid);
                        data.put("data", gson.toJson(
                                sentMessageData,
                                ChatSendModel.SentMessageData.class)
                                .getBytes());

                        // Only data actually changes; rid and uuid are put back with their
                        // existing values.
                        db.update(
                                TABLE_NAME,
                                data,
                                "rid = ? AND uuid = ?",
                                new String[]{rid, uuid}
                        );
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }
    }


    /**
     * Looks up one record by its full key and returns null when none exists.
     */
    public ChatSendModel.ChatSendInfo findChatSendInfo(final String rid, final String uuid)
    {
        Cursor cursor = db.query(
                TABLE_NAME,
                null,
                "rid = ? AND uuid = ?",
                new String[]{rid, uuid},
                null,
                null,
                null
        );

        try {
            if (cursor.moveToFirst())
            {
                return chatSendInfoFromCursor(cursor);
            }

        } finally {
            cursor.close();
        }

        return null;
    }


    /**
     * Returns records of the room whose status is not "0", oldest timestamp first. The ORDER BY
     * clause is placed in the selection, so it lands after the WHERE condition. The result is
     * empty, not null, when nothing matches.
     */
    public List<ChatSendModel.ChatSendInfo> findChatSendInfo(final String rid)
    {
        Cursor cursor = db.query(
                TABLE_NAME,
                null,
                "rid = ? AND status != ? ORDER BY timestamp ASC",
                new String[]{rid,String.valueOf(0) },
                null,
                null,
                null
        );

        List<ChatSendModel.ChatSendInfo> chatSendInfoList = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                chatSendInfoList.add(chatSendInfoFromCursor(cursor));
            }

        } finally {
            cursor.close();
        }

        return chatSendInfoList;
    }


    /**
     * Plain insert: a second record with the same rid and uuid fails the primary key, insert
     * returns -1, and the result is false.
     */
    public boolean registerChatSendInfo(ChatSendModel.ChatSendInfo chatSendInfo) {

        ContentValues data = new ContentValues();
        data.put("rid", chatSendInfo.rid);
        data.put("uuid", chatSendInfo.uuid);
        data.put("requestId", chatSendInfo.requestId);
        data.put("status", chatSendInfo.status);
        data.put("timestamp", chatSendInfo.timestamp);
        data.put("type", chatSendInfo.type);
        data.put("subType", chatSendInfo.subType);
        data.put("data", gson.toJson(
                chatSendInfo.data,
                ChatSendModel.SentMessageData.class)
                .getBytes()
        );
        data.put("seqNum", chatSendInfo.seqNum);

        return  db.insert(TABLE_NAME,null,data) != -1;
    }

    /**
     * Changes status, timestamp, type, subType, data, and seqNum but never requestId. Returns the
     * number of rows matched, 0 or 1.
     */
    public int updateChatSendInfo(ChatSendModel.ChatSendInfo chatSendInfo) {

        ContentValues data = new ContentValues();
        data.put("status", chatSendInfo.status);
        data.put("timestamp", chatSendInfo.timestamp);
        data.put("type", chatSendInfo.type);
        data.put("subType", chatSendInfo.subType);
        data.put("data", gson.toJson(
                chatSendInfo.data,
                ChatSendModel.SentMessageData.class)
                .getBytes()
        );
        data.put("seqNum", chatSendInfo.seqNum);

        return db.update(
                TABLE_NAME,
                data,
                "rid = ? AND uuid = ?",
                new String[]{chatSendInfo.rid,chatSendInfo.uuid}
        );
    }

    /**
     * Removes every record of the room and returns how many were deleted.
     */
    public int deleteChatSendInfo(final String rid)
    {
        return db.delete(TABLE_NAME,"rid = ?",new String[]{rid});
    }

    public int deleteChatSendInfo(final String rid,final String uuid)
    {
        return db.delete(
                TABLE_NAME,
                "rid = ? AND uuid = ?",
                new String[]{rid,uuid});
    }

    /**
     * Status is compared as its decimal string, the same way the two status queries compare it.
     */
    public int deleteChatSendInfo(final String rid, final int  status)
    {
        return db.delete(
                TABLE_NAME,
                "rid = ? AND status = ?",
                new String[]{rid,String.valueOf(status)});
    }

    /**
     * count(*) always returns one row, so the result is 0 when nothing matches.
     */
    public int countWithStatusNotEqual(final String rid, final int status) {
        int count = 0;
        Cursor cursor = db.rawQuery(
                "SELECT count(*) FROM " + TABLE_NAME + " WHERE rid = ? AND status != ?",
                new String[]{ rid, String.valueOf(status) }
        );

        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }

        return count;
    }


    /**
     * The constructor takes requestId before uuid, which differs from the table's column order.
     * status is read with getInt from a column declared TEXT.
     */
    private ChatSendModel.ChatSendInfo chatSendInfoFromCursor(final Cursor cursor)
    {

        ChatSendModel.ChatSendInfo chatSendInfo = new ChatSendModel.ChatSendInfo(
                cursor.getString(cursor.getColumnIndex("rid")),
                cursor.getString(cursor.getColumnIndex("requestId")),
                cursor.getString(cursor.getColumnIndex("uuid")),
                cursor.getInt(cursor.getColumnIndex("status")),
                cursor.getLong(cursor.getColumnIndex("timestamp")),
                cursor.getInt(cursor.getColumnIndex("type")),
                cursor.getInt(cursor.getColumnIndex("subType")),
                gson.fromJson(
                        new String(cursor.getBlob(cursor.getColumnIndex("data"))),
                        ChatSendModel.SentMessageData.class
                ),
                cursor.getInt(cursor.getColumnIndex("seqNum")
                ));

        return chatSendInfo;
    }



}

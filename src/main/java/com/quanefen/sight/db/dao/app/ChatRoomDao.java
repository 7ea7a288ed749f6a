/*
 * Keeps a local copy of chat rooms in one table of a SQLCipher database, with rid as the primary
 * key, and turns rows into either detail DTOs or list DTOs. Nested objects (icon, last chat,
 * participants, schedule) are stored as Gson JSON encoded to bytes and decoded the same way on
 * read. There are two write paths. registerChatRoom updates a single room and inserts it when no
 * row matched. registerChatRooms syncs a whole list: it deletes stored rooms missing from the
 * list, then bulk-inserts in groups. Both paths refuse to lower a stored readSeqNum, while
 * updateReadSeqNum overwrites it unconditionally.
 */
package com.quanefen.sight.db.dao.app;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanefen.sight.db.AbstractClassAdapter;
import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.ChatRoomListDto;
import com.quanefen.sight.dto.MessageListDto;
import com.quanefen.sight.dto.ScheduleListDto;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class ChatRoomDao extends BaseDao {
    private static final String TABLE_NAME = "t_chat_room";
    /**
     * Placeholders per room row in INSERT_SQL: 13 column values plus 2 rid values for the
     * sub-selects. setChatRoomInsertStatement binds exactly these 15 slots, and registerChatRooms
     * uses the count to size groups and offset binds.
     */
    private static final Integer ARGS_COUNT = 15;
    /**
     * The last two values are sub-selects that read the stored waitForJoinSchedules and schedule
     * for the same rid. A replaced row therefore carries those columns over, since the list DTO
     * has no fields for them. For a rid not yet stored, the sub-selects yield NULL.
     */
    private static final String INSERT_SQL = new StringBuilder()
            .append("INSERT OR REPLACE INTO ").append(TABLE_NAME)
            .append("(rid, type, name, icon, background, joinSeqNum, readSeqNum, joinedAt, pushStatus, lastChat,")
            .append(" membersCount, character, createdAt, waitForJoinSchedules, schedule)")
            .append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,")
            .append(" (SELECT waitForJoinSchedules FROM ").append(TABLE_NAME).append(" WHERE rid = ?),")
            .append(" (SELECT schedule FROM ").append(TABLE_NAME).append(" WHERE rid = ?))")
            .toString();

    /**
     * Shared by every serialize and deserialize call in this DAO, so stored JSON and parsing stay
     * consistent.
     */
    private final Gson gson;

    public ChatRoomDao(SQLiteDatabase db) {
        super(db);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Any MessageListDto.MessageData value met while converting goes through
        // AbstractClassAdapter instead of Gson's default reflection.
        gsonBuilder.registerTypeAdapter(
                MessageListDto.MessageData.class,
                new AbstractClassAdapter<MessageListDto.MessageData>()
        );
        gson = gsonBuilder.create();
    }

    /**
     * Removes every row but keeps the table.
     */
    public static void truncate(SQLiteDatabase db) {
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Only waitForJoinSchedules and schedule may be NULL, because the bulk insert leaves them NULL
     * for rooms with no previous row. The BLOB columns hold JSON text bytes.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + "("
                + "rid                    TEXT PRIMARY KEY NOT NULL,"
                + "type                   TEXT NOT NULL,"
                + "name                   TEXT NOT NULL,"
                + "icon                   BLOB NOT NULL,"
                + "background             INTEGER NOT NULL,"
                + "joinSeqNum             INTEGER NOT NULL,"
                + "readSeqNum             INTEGER NOT NULL,"
                + "joinedAt               BIGINT NOT NULL,"
                + "pushStatus             BOOLEAN NOT NULL,"
                + "lastChat               BLOB NOT NULL,"
                + "membersCount           INTEGER NOT NULL,"
                + "character              BLOB NOT NULL,"
                + "createdAt              BIGINT NOT NULL,"
                + "waitForJoinSchedules   INTEGER,"
                + "schedule               BLOB"
                + ");");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /**
     * Returns null when no row has this rid. Because rid is the primary key, at most one row can
     * match.
     */
    public ChatRoomDto.ChatRoom find(final String rid) {
        Cursor cursor = db.query(TABLE_NAME,
                null,
                "rid = ?",
                new String[]{ rid },
                null,
                null,
                null,
                null
        );

        try {
            if (cursor.moveToFirst()) {
                return detailChatRoomFromCursor(cursor);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads every row as a list DTO. The result is never null and is empty when the table is
     * empty.
     */
    public List<ChatRoomListDto.ChatRoom> findAll() {
        Cursor cursor = db.query(TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null
        );

        List<ChatRoomListDto.ChatRoom> chatRoomList = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                chatRoomList.add(listChatRoomFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        // Sorts newest first, using the last chat's createdAt when there is one and the room's
        // createdAt otherwise. Example: room A with a last chat at 200 and room B with no last
        // chat created at 300 sort as B, A.
        Collections.sort(chatRoomList, new Comparator<ChatRoomListDto.ChatRoom>() {
            public int compare(ChatRoomListDto.ChatRoom room1, ChatRoomListDto.ChatRoom room2) {
                Long room1Time = ((room1.lastChat == null) ? room1.createdAt : room1.lastChat.createdAt);
                Long room2Time = ((room2.lastChat == null) ? room2.createdAt : room2.lastChat.createdAt);

                return room2Time.compareTo(room1Time);
            }
        });

        return chatRoomList;
    }

    /**
     * Returns the number of rows updated: 0 when the room is not stored, otherwise 1. Rewrites
     * character with the stored participants followed by addMembers, and sets membersCount to the
     * combined size.
     */
    public int addMembers(final String rid, final List<String> joinedMemberRids) {
        int updatedMembersCount = 0;
        ChatRoomDto.ChatRoom chatRoom = find(rid);
        if (chatRoom != null) {
            List<ChatRoomDto.ChatRoomParticipant> addMembers = new ArrayList<>();
            for (String memberRid : joinedMemberRids) {
            }
            List<ChatRoomDto.ChatRoomParticipant> currentMembers = new ArrayList<>();
            currentMembers.addAll(chatRoom.character);
            currentMembers.addAll(addMembers);

            ContentValues data = new ContentValues();
            data.put("membersCount", currentMembers.size());
            data.put("character", gson.toJson(
                    currentMembers,
                    new TypeToken<List<ChatRoomDto.ChatRoomParticipant>>() {}.getType()
            ).getBytes());

            updatedMembersCount = db.update(
                    TABLE_NAME,
                    data,
                    "rid = ?",
                    new String[] { rid }
            );
        }
        return updatedMembersCount;
    }

    /**
     * Only non-null arguments go into the update, so null leaves that column unchanged. Returns
     * true when a row with this rid exists.
     */
    public boolean updateSettings(final String rid,
                               final String name,
                               final ChatRoomDto.ChatRoomIcon icon,
                               final Integer background) {
        ContentValues data = new ContentValues();
        if (name != null) {
            data.put("name", name);
        }
        if (icon != null) {
            // Serialized the same way as registerChatRoom so that detailChatRoomFromCursor can
            // read it back.
            data.put("icon", gson.toJson(
                    icon,
                    ChatRoomDto.ChatRoomIcon.class)
                    .getBytes()
            );
        }
        if (background != null) {
            data.put("background", background);
        }

        return db.update(
                TABLE_NAME,
                data,
                "rid = ?",
                new String[] { rid }
        ) > 0;
    }

    /**
     * Writes readSeqNum unconditionally and can lower it, unlike registerChatRoom and
     * registerChatRooms. Returns false when no row has this rid.
     */
    public boolean updateReadSeqNum(final String rid,
                                    final Integer readSeqNum) {
        ContentValues data = new ContentValues();
        data.put("readSeqNum", readSeqNum);

        return db.update(
                TABLE_NAME,
                data,
                "rid = ?",
                new String[] { rid }
        ) > 0;
    }

    /**
     * Returns true when the room was updated or newly inserted. The lookup through find happens
     * before the write and decides only whether readSeqNum is included.
     */
    public boolean registerChatRoom(final ChatRoomDto.ChatRoom chatRoom) {
        ChatRoomDto.ChatRoom findChatRoom = find(chatRoom.rid);

        // SeqNumの新旧でアップデートするかを判断する (上書きチェック)
        boolean overWriteCheck = (findChatRoom == null ||
                (chatRoom.readSeqNum > findChatRoom.readSeqNum));

        ContentValues data = new ContentValues();
        data.put("rid", chatRoom.rid);
        data.put("type", chatRoom.type);
        data.put("name", chatRoom.name);
        data.put("icon", gson.toJson(
                chatRoom.icon,
                ChatRoomDto.ChatRoomIcon.class)
                .getBytes()
        );
        data.put("background", chatRoom.background);
        data.put("joinSeqNum", chatRoom.joinSeqNum);
        // When the incoming value is not greater, readSeqNum is left out of the values, so the
        // update keeps the stored one. Example: stored 8, incoming 5, the row keeps 8.
        if (overWriteCheck)
        {
            data.put("readSeqNum", chatRoom.readSeqNum);
        }
        data.put("joinedAt", chatRoom.joinedAt);
        data.put("pushStatus", chatRoom.pushStatus ? 1 : 0);
        data.put("lastChat", gson.toJson(
                chatRoom.lastChat,
                MessageListDto.Message.class)
                .getBytes()
        );
        data.put("membersCount", chatRoom.membersCount);
        data.put("character", gson.toJson(
                chatRoom.character,
                new TypeToken<List<ChatRoomDto.ChatRoomParticipant>>() {}.getType()
        ).getBytes());
        // This single-room path writes waitForJoinSchedules and schedule from the DTO, while the
        // bulk path only carries stored values over.
        data.put("waitForJoinSchedules", chatRoom.waitForJoinSchedules);
        data.put("schedule", gson.toJson(
                chatRoom.schedule,
                ScheduleListDto.Schedule.class)
                .getBytes()
        );
        data.put("createdAt", chatRoom.createdAt);

        // The update handles an existing rid. Only when it matched no row does the insert run.
        // CONFLICT_IGNORE makes a conflicting insert return -1, which yields false.
        return db.update(
                TABLE_NAME,
                data,
                "rid = ?",
                new String[] { chatRoom.rid }
        ) > 0 || db.insertWithOnConflict(
                TABLE_NAME,
                null,
                data,
                SQLiteDatabase.CONFLICT_IGNORE
        ) != -1;
    }

    /**
     * Makes the table match the given list. Stored rooms absent from the list are deleted, and
     * every listed room is written with INSERT OR REPLACE in groups small enough for the
     * placeholder limit.
     */
    public void registerChatRooms(final ChatRoomListDto chatRooms) {
        // 既存のチャットルームのSeqNumを取得しておく (上書きチェック)
        Map<String, Integer> allChatRoomReadSeqNum = getAllReadSeqNum();

        // 一覧に含まれないチャットルーム情報を削除
        Set<String> newRids = new HashSet<>();
        for (ChatRoomListDto.ChatRoom chatRoom : chatRooms.room) {
            newRids.add(chatRoom.rid);
        }
        // The keys are every stored rid, because getAllReadSeqNum reads the whole table. An empty
        // room list therefore deletes all rows, and then groupCount is 0, so nothing is inserted.
        for (String rid : allChatRoomReadSeqNum.keySet()) {
            if (!newRids.contains(rid)) {
                db.delete(
                        TABLE_NAME,
                        "rid = ?",
                        new String[] { rid }
                );
            }
        }

        // 一括INSERT
        int insertChatRoomCountBasis = MAX_VARIABLE_NUMBER / ARGS_COUNT;
        // Example: with a limit of 90, insertChatRoomCountBasis is 90 / 15 = 6. With 14 rooms,
        // groupCount is ceil(14 / 6) = 3.
        int groupCount = (int) Math.ceil((double) chatRooms.room.size() / insertChatRoomCountBasis);
        for (int groupIndex = 1; groupIndex <= groupCount; groupIndex++) {
            SQLiteStatement statement = null;
            try {
                int execCount = insertChatRoomCountBasis;
                if (groupIndex == groupCount) {
                    // The last group takes the remainder. Continuing the example, group 3 gets 14
                    // - 2 * 6 = 2 rooms, and the earlier groups get 6 each.
                    execCount = chatRooms.room.size() - (groupIndex - 1) * insertChatRoomCountBasis;
                }
                //  for bulk insert sql
                StringBuilder sbSql = new StringBuilder();
                sbSql.append(INSERT_SQL);
                // Starts at 1 because INSERT_SQL already holds the first tuple, so each extra room
                // adds one more 15-placeholder tuple.
                for (int insertCounter = 1; insertCounter < execCount; insertCounter++) {
                    sbSql.append(", (?,?,?,?,?,?,?,?,?,?,?,?,?,(SELECT waitForJoinSchedules FROM ")
                            .append(TABLE_NAME).append(" WHERE rid = ?),(SELECT schedule FROM ")
                            .append(TABLE_NAME).append(" WHERE rid = ?))");
                }
                statement = db.compileStatement(sbSql.toString());

                int groupStartIndex = (groupIndex - 1) * insertChatRoomCountBasis;
                int groupEndIndex = groupStartIndex + execCount;
                for (int i = groupStartIndex; i < groupEndIndex; i++) {
                    // Offset of this room's first slot within the statement. Example: the third
                    // room of a group has index 30 and binds slots 31 to 45.
                    int index = (ARGS_COUNT * (i - groupStartIndex));
                    ChatRoomListDto.ChatRoom chatRoom = chatRooms.room.get(i);
                    setChatRoomInsertStatement(chatRoom, statement, index,allChatRoomReadSeqNum);
                }
                // One statement inserts the whole group. The finally block closes it even if
                // executing or binding throws.
                statement.executeInsert();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        }
    }

    /**
     * Maps each stored rid to its readSeqNum. registerChatRooms uses the key set for deletions and
     * the values to keep local read progress.
     */
    private Map<String, Integer> getAllReadSeqNum() {
        Map<String, Integer> dbReadSeqNum = new HashMap<>();

        Cursor cursor = null;

        try {
            cursor = db.query(
                    TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
            while (cursor.moveToNext()) {
                dbReadSeqNum.put(
                        cursor.getString(
                                cursor.getColumnIndex("rid")),
                        cursor.getInt(
                                cursor.getColumnIndex("readSeqNum")
                    )
                );
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dbReadSeqNum;
    }

    /**
     * Binds the 15 slots of one tuple starting after index, in the column order of INSERT_SQL. The
     * readSeqNum bound is the larger of the incoming value and the stored one.
     */
    private void setChatRoomInsertStatement(ChatRoomListDto.ChatRoom chatRoom,
                                                   SQLiteStatement statement,
                                                   int index,
                                                   Map<String, Integer> allChatRoomReadSeqNum) {
        int readSeqNum = chatRoom.readSeqNum;

        // アプリ側のreadSeqNumが存在し、APIの値より大きいかを確認する (上書きチェック)
        if (allChatRoomReadSeqNum.isEmpty() == false &&
                allChatRoomReadSeqNum.containsKey(chatRoom.rid) &&
                (allChatRoomReadSeqNum.get(chatRoom.rid) > chatRoom.readSeqNum))
        {
            // アプリ側のreadSeqNumを使って既読を維持する
            readSeqNum = allChatRoomReadSeqNum.get(chatRoom.rid);
        }

        statement.bindString(index + 1, chatRoom.rid);
        statement.bindString(index + 2, chatRoom.type);
        statement.bindString(index + 3, chatRoom.name);
        statement.bindBlob(index + 4, gson.toJson(
                chatRoom.icon,
                ChatRoomDto.ChatRoomIcon.class).getBytes());
        statement.bindLong(index + 5, chatRoom.background);
        statement.bindLong(index + 6, chatRoom.joinSeqNum);
        statement.bindLong(index + 7, readSeqNum);
        statement.bindLong(index + 8, chatRoom.joinedAt);
        statement.bindLong(index + 9, chatRoom.pushStatus ? 1 : 0);
        statement.bindBlob(index + 10, gson.toJson(
                chatRoom.lastChat,
                MessageListDto.Message.class).getBytes()
        );
        statement.bindLong(index + 11, chatRoom.membersCount);
        statement.bindBlob(index + 12, gson.toJson(
                chatRoom.character,
                new TypeToken<List<ChatRoomDto.ChatRoomParticipant>>() {}.getType()
        ).getBytes());
        statement.bindLong(index + 13, chatRoom.createdAt);
        // bulkInsert用にbindStringを追加
        statement.bindString(index + 14, chatRoom.rid);
        // Slots 14 and 15 are the rid values for the WHERE clauses of the two sub-selects.
        statement.bindString(index + 15, chatRoom.rid);
    }

    /**
     * Builds the full detail DTO, including waitForJoinSchedules and schedule. JSON blobs are
     * decoded with the platform default charset, matching the getBytes() calls that wrote them.
     */
    private ChatRoomDto.ChatRoom detailChatRoomFromCursor(Cursor cursor) {
        byte[] iconBlob = cursor.getBlob(cursor.getColumnIndex("icon"));
        ChatRoomDto.ChatRoomIcon deserializedIcon = gson.fromJson(
                new String(iconBlob),
                ChatRoomDto.ChatRoomIcon.class
        );
        byte[] lastChatBlob = cursor.getBlob(cursor.getColumnIndex("lastChat"));
        MessageListDto.Message deserializedLastChat = gson.fromJson(
                new String(lastChatBlob),
                MessageListDto.Message.class
        );
        byte[] characterBlob = cursor.getBlob(cursor.getColumnIndex("character"));
        List<ChatRoomDto.ChatRoomParticipant> deserializedCharacter = gson.fromJson(
                new String(characterBlob),
                new TypeToken<List<ChatRoomDto.ChatRoomParticipant>>() {}.getType()
        );

        byte[] scheduleBlob = cursor.getBlob(cursor.getColumnIndex("schedule"));
        // schedule is nullable, and bulk-inserted new rooms have no value for it, so a NULL blob
        // becomes a null schedule instead of being parsed.
        ScheduleListDto.Schedule deserializedSchedule = (scheduleBlob == null) ? null :
                gson.fromJson(new String(scheduleBlob), ScheduleListDto.Schedule.class);

        return new ChatRoomDto.ChatRoom(
                cursor.getString(cursor.getColumnIndex("rid")),
                cursor.getString(cursor.getColumnIndex("type")),
                cursor.getString(cursor.getColumnIndex("name")),
                deserializedIcon,
                cursor.getInt(cursor.getColumnIndex("background")),
                cursor.getInt(cursor.getColumnIndex("joinSeqNum")),
                cursor.getInt(cursor.getColumnIndex("readSeqNum")),
                cursor.getLong(cursor.getColumnIndex("joinedAt")),
                cursor.getInt(cursor.getColumnIndex("pushStatus")) == 1,
                deserializedLastChat,
                cursor.getInt(cursor.getColumnIndex("membersCount")),
                deserializedCharacter,
                cursor.getLong(cursor.getColumnIndex("createdAt")),
                cursor.getInt(cursor.getColumnIndex("waitForJoinSchedules")),
                deserializedSchedule
        );
    }

    /**
     * Same decoding as detailChatRoomFromCursor, but builds the list DTO without
     * waitForJoinSchedules and schedule.
     */
    private ChatRoomListDto.ChatRoom listChatRoomFromCursor(Cursor cursor) {
        byte[] iconBlob = cursor.getBlob(cursor.getColumnIndex("icon"));
        ChatRoomDto.ChatRoomIcon deserializedIcon = gson.fromJson(
                new String(iconBlob),
                ChatRoomDto.ChatRoomIcon.class
        );
        byte[] lastChatBlob = cursor.getBlob(cursor.getColumnIndex("lastChat"));
        MessageListDto.Message deserializedLastChat = gson.fromJson(
                new String(lastChatBlob),
                MessageListDto.Message.class
        );
        byte[] charactersBlob = cursor.getBlob(cursor.getColumnIndex("character"));
        List<ChatRoomDto.ChatRoomParticipant> deserializedCharacters = gson.fromJson(
                new String(charactersBlob),
                new TypeToken<List<ChatRoomDto.ChatRoomParticipant>>(){}.getType()
        );

        return new ChatRoomListDto.ChatRoom(
                cursor.getString(cursor.getColumnIndex("rid")),
                cursor.getString(cursor.getColumnIndex("type")),
                cursor.getString(cursor.getColumnIndex("name")),
                deserializedIcon,
                cursor.getInt(cursor.getColumnIndex("background")),
                cursor.getInt(cursor.getColumnIndex("joinSeqNum")),
                cursor.getInt(cursor.getColumnIndex("readSeqNum")),
                cursor.getLong(cursor.getColumnIndex("joinedAt")),
                cursor.getInt(cursor.getColumnIndex("pushStatus")) == 1,
                deserializedLastChat,
                cursor.getInt(cursor.getColumnIndex("membersCount")),
                deserializedCharacters,
                cursor.getLong(cursor.getColumnIndex("createdAt"))
        );
    }

    /**
     * Returns true only when a row with this rid existed and was removed.
     */
    public boolean deleteChatRoom(final String rid) {
        // 最終既読データを保持してあるレコードを削除
        return db.delete(
                TABLE_NAME,
                "rid = ?",
                new String[] { rid }
        ) > 0;
    }
}

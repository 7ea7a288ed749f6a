/*
 * Reads and writes send-tracking entries, keyed by a room rid and a per-entry uuid, in the
 * "app.db" database through ChatSendDao. Every method runs one Transaction whose Runner wraps the
 * supplied SQLCipher handle in a fresh ChatSendDao, so no DAO or state outlives a call. Entries
 * carry an integer status. The count method leaves out status 0, and the reset method moves status
 * 1 and 2 to 3. The overloads of readChatSendInfo and deleteChatSendInfo choose their filter by
 * argument types: rid alone, rid with a String uuid, or rid with an int status.
 */
package com.quanefen.sight.db.methods;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.Transaction;
import com.quanefen.sight.db.dao.app.ChatSendDao;
import com.quanefen.sight.model.ChatSendModel;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ChatSendMethods {
    /**
     * Returns the DAO's own boolean for the insert; the entry is passed on without any checks
     * here.
     */
    public static boolean saveChatSendInfo(final ChatSendModel.ChatSendInfo chatSendInfo) {
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        return new ChatSendDao(database).registerChatSendInfo(chatSendInfo);
                    }
                }
        );
    }

    public static boolean updateChatSendInfo(final ChatSendModel.ChatSendInfo chatSendInfo) {
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        // The DAO returns an affected-row count, which becomes a boolean here: one
                        // updated row gives true, zero rows (no matching entry) gives false.
                        return (new ChatSendDao(database).updateChatSendInfo(chatSendInfo) > 0);
                    }
                }
        );
    }

    /**
     * Single-entry lookup by rid and uuid, as opposed to the overload below that returns every
     * entry of a room as a list.
     */
    public static ChatSendModel.ChatSendInfo readChatSendInfo(final String rid, final String uuid) {
        return new Transaction<ChatSendModel.ChatSendInfo>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<ChatSendModel.ChatSendInfo>() {
                    @Override
                    public ChatSendModel.ChatSendInfo run(SQLiteDatabase database) {

                        return new ChatSendDao(database).findChatSendInfo(rid, uuid);
                    }
                }
        );
    }

    /**
     * The list of a room's entries comes back exactly as ChatSendDao builds it; this list is also
     * the input the status reset further down iterates over.
     */
    public static List<ChatSendModel.ChatSendInfo> readChatSendInfo(final String rid) {
        return new Transaction<List<ChatSendModel.ChatSendInfo>>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<List<ChatSendModel.ChatSendInfo>>() {
                    @Override
                    public List<ChatSendModel.ChatSendInfo> run(SQLiteDatabase database) {
                        return new ChatSendDao(database).findChatSendInfo(rid);
                    }
                }
        );
    }

    /**
     * Deletes every entry of the room and hands back the DAO's boxed Integer count as is.
     */
    public static Integer deleteChatSendInfo(final String rid) {
        return new Transaction<Integer>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<Integer>() {
                    @Override
                    public Integer run(SQLiteDatabase database) {
                        return new ChatSendDao(database).deleteChatSendInfo(rid);
                    }
                }
        );
    }

    /**
     * Narrows the delete to one entry by uuid; because uuid is a String, a String second argument
     * selects this overload.
     */
    public static Integer deleteChatSendInfo(final String rid, final String uuid) {
        return new Transaction<Integer>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<Integer>() {
                    @Override
                    public Integer run(SQLiteDatabase database) {
                        return new ChatSendDao(database).deleteChatSendInfo(rid, uuid);
                    }
                }
        );
    }

    /**
     * A primitive int second argument selects this overload, so the delete is filtered by status
     * and not by uuid.
     */
    public static Integer deleteChatSendInfo(final String rid, final int status) {
        return new Transaction<Integer>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<Integer>() {
                    @Override
                    public Integer run(SQLiteDatabase database) {
                        return new ChatSendDao(database).deleteChatSendInfo(rid, status);
                    }
                }
        );
    }

    /**
     * Counts the room's entries whose status is anything but 0; for example, statuses 0, 1 and 3
     * give 2.
     */
    public static int countChatSendInfo(final String rid) {
        return new Transaction<Integer>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<Integer>() {
                    @Override
                    public Integer run(SQLiteDatabase database) {
                        return new ChatSendDao(database).countWithStatusNotEqual(rid, 0);
                    }
                }
        );
    }

    public static Integer updateInitialChatSendStatus(final String rid) {
        return new Transaction<Integer>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<Integer>() {
                    @Override
                    public Integer run(SQLiteDatabase database) {
                        int count = 0;
                        ChatSendDao dao = new ChatSendDao(database);
                        // The room's full list is read first and filtered in memory, so each
                        // matching entry costs its own update call; a null list from the DAO would
                        // make the loop throw.
                        List<ChatSendModel.ChatSendInfo> chatSendInfoList = dao.findChatSendInfo(rid);
                        // Entries left in status 1 or 2 are moved to status 3
                        for (ChatSendModel.ChatSendInfo chatSendInfo : chatSendInfoList) {
                            if (
                                    (chatSendInfo.status == 1)
                                            ||
                                            (chatSendInfo.status == 2)
                            ) {
                                // The status is changed on the object that was read and then
                                // written back whole, so every other field is saved with the
                                // values just loaded.
                                chatSendInfo.status = 3;
                                // count sums the DAO's per-entry results; for example, statuses 0,
                                // 1, 2 and 3 lead to two updates and, with one row each, a return
                                // of 2.
                                count += dao.updateChatSendInfo(chatSendInfo);
                            }
                        }
                        return count;
                    }
                }
        );
    }
}

/*
 * Gives static chat room access to the "app.db" database without the caller passing a Context,
 * since the application context comes from the SightApplication singleton. Each method builds a
 * fresh Transaction and passes it the file name and a Runner. The Runner's run receives the open
 * SQLCipher database and wraps it in a new ChatRoomDao, plus a MessageDao for deletion. Whatever
 * run returns becomes the method's result. No DAO or other state is kept between calls, so the
 * methods can be called in any order.
 */
package com.quanefen.sight.db.methods;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.Transaction;
import com.quanefen.sight.db.dao.app.ChatRoomDao;
import com.quanefen.sight.db.dao.app.MessageDao;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.ChatRoomListDto;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ChatRoomMethods {
    /**
     * Looks up one room by its rid; whatever ChatRoomDao.find yields for an unknown rid is passed
     * back unchanged.
     */
    public static ChatRoomDto.ChatRoom readChatRoom(final String rid) {
        return new Transaction<ChatRoomDto.ChatRoom>().run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<ChatRoomDto.ChatRoom>() {
            @Override
            public ChatRoomDto.ChatRoom run(SQLiteDatabase database) {
                return new ChatRoomDao(database).find(rid);
            }
        });
    }

    public static List<ChatRoomListDto.ChatRoom> readChatRooms() {
        return new Transaction<List<ChatRoomListDto.ChatRoom>>().run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<List<ChatRoomListDto.ChatRoom>>() {
            @Override
            public List<ChatRoomListDto.ChatRoom> run(SQLiteDatabase database) {
                return new ChatRoomDao(database).findAll();
            }
        });
    }

    /**
     * The Boolean from run is unboxed to a primitive boolean here, so a null result from the
     * Transaction would throw NullPointerException instead of returning false.
     */
    public static boolean saveChatRoom(final ChatRoomDto.ChatRoom chatRoom) {
        return new Transaction<Boolean>().run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
            @Override
            public Boolean run(SQLiteDatabase database) {
                return new ChatRoomDao(database).registerChatRoom(chatRoom);
            }
        });
    }

    /**
     * Stores every room held in the list DTO within one run call; nothing is returned, so callers
     * cannot tell how many rooms were written.
     */
    public static void saveChatRooms(final ChatRoomListDto chatRoomListDto) {
        new Transaction<Void>().run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Void>() {
            @Override
            public Void run(SQLiteDatabase database) {
                new ChatRoomDao(database).registerChatRooms(chatRoomListDto);
                return null;
            }
        });
    }

    public static boolean deleteChatRoom(final String rid) {
        return new Transaction<Boolean>().run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
            @Override
            public Boolean run(SQLiteDatabase database) {
                // Messages are removed only after the room row itself is reported deleted, and
                // both DAOs share the same database handle inside the one run call; when the room
                // delete returns false, the room's messages are left in place and false is
                // returned.
                boolean ret = new ChatRoomDao(database).deleteChatRoom(rid);
                if (ret) {
                    new MessageDao(database).deleteMessages(rid);
                }
                return ret;
            }
        });
    }

    /**
     * Returns whatever count ChatRoomDao.addMembers reports for the given cids, unboxed to int.
     */
    public static int addMembers(final String rid, final List<String> cids) {
        return new Transaction<Integer>().run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Integer>() {
            @Override
            public Integer run(SQLiteDatabase database) {
                return new ChatRoomDao(database).addMembers(rid, cids);
            }
        });
    }

    /**
     * name, icon and background reach ChatRoomDao.updateSettings exactly as given, including null;
     * this layer applies no defaults.
     */
    public static boolean updateSettings(final String rid, final String name, final ChatRoomDto.ChatRoomIcon icon, final Integer background) {
        return new Transaction<Boolean>().run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
            @Override
            public Boolean run(SQLiteDatabase database) {
                return new ChatRoomDao(database).updateSettings(rid, name, icon, background);
            }
        });
    }

    /**
     * readSeqNum stays a boxed Integer on its way to the DAO, and the true or false result is the
     * DAO's own update outcome.
     */
    public static boolean updateReadSeqNum(final String rid, final Integer readSeqNum) {
        return new Transaction<Boolean>().run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
            @Override
            public Boolean run(SQLiteDatabase database) {
                return new ChatRoomDao(database).updateReadSeqNum(rid, readSeqNum);
            }
        });
    }
}

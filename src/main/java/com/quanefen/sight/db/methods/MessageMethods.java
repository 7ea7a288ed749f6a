/*
 * Reads and writes messages for an rid in app.db, addressing single messages by an int seqNum.
 * Every method opens a new Transaction whose anonymous Runner creates a MessageDao on the given
 * SQLiteDatabase and makes one call. The reads cover all messages, messages for one seqNum, a
 * start and end range, and messages before a possibly null seqNum. The writes save one or many
 * messages, hide a message, list hidden seqNums and delete a message with a deletion time. No
 * state is kept between calls.
 */
package com.quanefen.sight.db.methods;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.Transaction;
import com.quanefen.sight.db.dao.app.MessageDao;
import com.quanefen.sight.dto.MessageListDto;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class MessageMethods {

    /**
     * Looks up one message by rid and seqNum through MessageDao.findMessage. What comes back for a
     * missing seqNum is the DAO's result, unchanged.
     */
    public static MessageListDto.Message readMessage(
            @NonNull final String rid,
            final int seqNum) {
        return new Transaction<MessageListDto.Message>()
                .run(SightApplication.getInstance().getApplicationContext(),"app.db", new Transaction.Runner<MessageListDto.Message>() {
                    @Override
                    public MessageListDto.Message run(SQLiteDatabase db) {
                        return new MessageDao(db).findMessage(rid, seqNum);
                    }
                });
    }

    public static List<MessageListDto.Message> readMessages(@NonNull final String rid) {
        return new Transaction<List<MessageListDto.Message>>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<List<MessageListDto.Message>>() {
                    @Override
                    public List<MessageListDto.Message> run(SQLiteDatabase db) {
                        return new MessageDao(db).findMessages(rid);
                    }
                });
    }

    /**
     * This overload passes a single seqNum to MessageDao.findMessages(rid, seqNum).
     * readMessages(rid, 5) and readMessages(rid, 5, 9) therefore reach different DAO methods.
     */
    public static List<MessageListDto.Message> readMessages(
            @NonNull final String rid,
            final int seqNum) {
        return new Transaction<List<MessageListDto.Message>>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<List<MessageListDto.Message>>() {
                    @Override
                    public List<MessageListDto.Message> run(SQLiteDatabase db) {
                        return new MessageDao(db).findMessages(rid, seqNum);
                    }
                });
    }

    /**
     * Both bounds are forwarded as given. MessageDao.findMessages decides whether endSeqNum is
     * included and what happens when startSeqNum exceeds endSeqNum.
     */
    public static List<MessageListDto.Message> readMessages(
            @NonNull final String rid,
            final int startSeqNum,
            final int endSeqNum) {
        return new Transaction<List<MessageListDto.Message>>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<List<MessageListDto.Message>>() {
                    @Override
                    public List<MessageListDto.Message> run(SQLiteDatabase db) {
                        return new MessageDao(db).findMessages(rid, startSeqNum, endSeqNum);
                    }
                });
    }

    /**
     * seqNum may be null here, unlike the int seqNum of the other reads, and the null is passed to
     * findPrevMessages unchanged.
     */
    public static List<MessageListDto.Message> readPrevMessages(
            @NonNull final String rid,
            @Nullable final Integer seqNum) {
        return new Transaction<List<MessageListDto.Message>>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<List<MessageListDto.Message>>() {
                    @Override
                    public List<MessageListDto.Message> run(SQLiteDatabase db) {
                        return new MessageDao(db).findPrevMessages(rid, seqNum);
                    }
                });
    }

    public static boolean saveMessage(
            @NonNull final String rid,
            @NonNull final MessageListDto.Message message) {
        return new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        // registerMessage takes the message first and rid second, the reverse of
                        // this method's parameter order.
                        return new MessageDao(db).registerMessage(message, rid);
                    }
                });
    }

    /**
     * The batch is saved with one MessageDao.registerMessages call within one run. saveSeqNum is
     * nullable and is forwarded as is.
     */
    public static void saveMessages(
            @NonNull final String rid,
            @NonNull final List<MessageListDto.Message> messages,
            @Nullable final Integer saveSeqNum) {
        // This uses Transaction<Void>, so the Runner must return null, and the method itself
        // returns nothing.
        new Transaction<Void>().run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Void>() {
            @Override
            public Void run(SQLiteDatabase db) {
                new MessageDao(db).registerMessages(messages, rid, saveSeqNum);
                return null;
            }
        });
    }

    public static boolean hideMessage(
            @NonNull final String rid,
            @NonNull final MessageListDto.Message message) {
        return new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        // Only message.seqNum is read from the message, so its other fields play
                        // no part in hiding it.
                        return new MessageDao(db).hideMessage(rid, message.seqNum);
                    }
                });
    }

    /**
     * Returns MessageDao.isMessageHidden's answer for this rid and seqNum, unboxed to boolean.
     */
    public static boolean isMessageHidden(
            @NonNull final String rid,
            final int seqNum) {
        return new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        return new MessageDao(db).isMessageHidden(rid, seqNum);
                    }
                });
    }

    public static List<Integer> readHiddenMessages(@NonNull final String rid) {
        return new Transaction<List<Integer>>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<List<Integer>>() {
                    @Override
                    public List<Integer> run(SQLiteDatabase db) {
                        // With no seqNumFrom, this calls the one-argument
                        // findHiddenMessagesWithSeqNumFrom(rid). The overload below adds
                        // seqNumFrom.
                        return new MessageDao(db).findHiddenMessagesWithSeqNumFrom(rid);
                    }
                });
    }

    public static List<Integer> readHiddenMessages(
            @NonNull final String rid,
            final int seqNumFrom) {
        return new Transaction<List<Integer>>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<List<Integer>>() {
                    @Override
                    public List<Integer> run(SQLiteDatabase db) {
                        return new MessageDao(db).findHiddenMessagesWithSeqNumFrom(rid, seqNumFrom);
                    }
                });
    }

    /**
     * deletedAt is a long supplied by the caller and passed with rid and seqNum to
     * MessageDao.deleteMessage. No clock is read here.
     */
    public static boolean deleteMessage(
            @NonNull final String rid,
            final int seqNum,
            final long deletedAt) {
        return new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        return new MessageDao(db).deleteMessage(rid, seqNum, deletedAt);
                    }
                });
    }
}

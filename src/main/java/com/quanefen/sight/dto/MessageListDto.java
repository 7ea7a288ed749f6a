/*
 * Defines the chat message list and the class tree for message payloads. Message carries the
 * numeric type and subType plus a data payload typed as the abstract MessageData. The concrete
 * payload is either one of the system classes, each tagged with a SUBTYPE code, or one of the user
 * classes for stamp, text and quote. Gson cannot create an abstract class by itself, so
 * MessageAdapterFactory reads type and subType and picks the concrete subclass when a message is
 * parsed.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MessageListDto implements Serializable {
    @SerializedName("chat")
    public List<Message> chat;

    public MessageListDto(List<Message> messageList) {
        this.chat = messageList;
    }

    public static class Message implements Serializable {
        /**
         * These are the values of Message.type. MessageAdapterFactory switches on them to pick the
         * payload class, and only TYPE_SYSTEM triggers the further subType lookup.
         */
        public static final int TYPE_SYSTEM = 1;
        public static final int TYPE_STAMP  = 2;
        public static final int TYPE_TEXT   = 3;
        public static final int TYPE_QUOTE  = 4;

        @SerializedName("seqNum")
        public int seqNum;

        @SerializedName("type")
        public int type;

        /**
         * This matters only when type is TYPE_SYSTEM, where it is matched against the SUBTYPE
         * constants 101 to 106. For other types it is read but plays no part in choosing the
         * payload.
         */
        @SerializedName("subType")
        public int subType;

        /**
         * Holds the subclass chosen from type and subType. It stays null when that choice fails to
         * parse or the system subType is unknown.
         */
        @SerializedName("data")
        public MessageData data;

        @SerializedName("createdAt")
        public Long createdAt;

        @SerializedName("deletedAt")
        public Long deletedAt;

        @SerializedName("censoredAt")
        public Long censoredAt;

        @SerializedName("uuid")
        public String uuid;


        public Message(int seqNum, int type, int subType, MessageData data, Long createdAt, Long deletedAt, Long censoredAt, String uuid) {
            this.seqNum = seqNum;
            this.type = type;
            this.subType = subType;
            this.data = data;
            this.createdAt = createdAt;
            this.deletedAt = deletedAt;
            this.censoredAt = censoredAt;
            this.uuid = uuid;
        }

    }


    public static abstract class MessageData implements Serializable {

    }


    /**
     * Base for system event payloads. Each carries only a cid, except
     * MessageDataGroupChatMemberAdded, which adds targetid.
     */
    public static abstract class MessageDataSystem extends MessageData {
        @SerializedName("cid")
        public String cid;

        public MessageDataSystem(String cid) {
            this.cid = cid;
        }
    }


    public static abstract class MessageDataUser extends MessageData {
        @SerializedName("uuid")
        public String uuid;

        @SerializedName("cid")
        public String cid;

        @SerializedName("text")
        public String text;

        public MessageDataUser(String cid, String text, String uuid) {
            this.cid = cid;
            this.text = text;
            this.uuid = uuid;
        }

        /**
         * Used by stamp payloads, which have no text, so text is left null here.
         */
        public MessageDataUser(String cid, String uuid) {
            this.cid = cid;
            this.uuid = uuid;
        }
    }


    public static class MessageDataGroupChatCreated extends MessageDataSystem {
        public static final int SUBTYPE = 101;

        public MessageDataGroupChatCreated(String cid) {
            super(cid);
        }
    }


    public static class MessageDataGroupChatMemberAdded extends MessageDataSystem {
        public static final int SUBTYPE = 102;

        @SerializedName("targetid")
        public String targetid;

        public MessageDataGroupChatMemberAdded(String cid, String targetid) {
            super(cid);
            this.targetid = targetid;
        }

    }


    public static class MessageDataGroupChatMemberLeft extends MessageDataSystem {
        public static final int SUBTYPE = 103;

        public MessageDataGroupChatMemberLeft(String cid) {
            super(cid);
        }

    }


    public static class MessageDataChatRoomNameChanged extends MessageDataSystem {
        public static final int SUBTYPE = 104;

        public MessageDataChatRoomNameChanged(String cid) {
            super(cid);
        }

    }


    public static class MessageDataChatRoomIconChanged extends MessageDataSystem {
        public static final int SUBTYPE = 105;

        public MessageDataChatRoomIconChanged(String cid) {
            super(cid);
        }

    }


    public static class MessageDataChatRoomBackgroundChanged extends MessageDataSystem {
        public static final int SUBTYPE = 106;

        public MessageDataChatRoomBackgroundChanged(String cid) {
            super(cid);
        }

    }


    public static class MessageDataStamp extends MessageDataUser {

        public MessageDataStamp(String cid, String uuid) {
            super(cid, uuid);
        }

    }


    public static class MessageDataText extends MessageDataUser {

        public MessageDataText(String cid, String text, String uuid) {
            super(cid, text, uuid);
        }

    }


    /**
     * Adds the cid of the quoted message, under "quoteCid", on top of the inherited text fields.
     */
    public static class MessageDataQuote extends MessageDataUser {
        @SerializedName("quoteCid")
        public String quoteCid;

        public MessageDataQuote(String cid, String text, String quoteCid, String uuid) {
            super(cid, text, uuid);
            this.quoteCid = quoteCid;
        }

    }

}

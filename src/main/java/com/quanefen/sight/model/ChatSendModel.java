/*
 * Holds chat messages queued for sending, each as a ChatSendInfo with its send status, timestamp,
 * message type and payload. Gson maps each annotated field to a JSON key of the same name. The
 * payload is one of the SentMessageData subclasses for text, stamp or quote messages. toMessageObj
 * turns a queued entry into a MessageListDto.Message so it can be shown alongside received
 * messages.
 */
package com.quanefen.sight.model;

import android.content.Context;

import com.quanefen.sight.dto.MessageListDto;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ChatSendModel implements Serializable {
    private final Context context;

    // Messages are waiting for sending.
    public List<ChatSendInfo> chatSendInfoList;

    /**
     * Send status codes kept in ChatSendInfo.status; the shortest constructor starts every entry
     * at CHAT_SEND_STATUS_OK.
     */
    public static final int CHAT_SEND_STATUS_OK = 0;
    public static final int CHAT_SEND_STATUS_SEND = 1;
    public static final int CHAT_SEND_STATUS_TIMEOUT = 2;
    public static final int CHAT_SEND_STATUS_NG = 3;

    public static class ChatSendInfo implements Serializable {
        /**
         * The JSON keys equal the field names, so renaming a Java field leaves the stored key
         * unchanged.
         */
        @SerializedName("rid")
        public String rid;
        @SerializedName("requestId")
        public String requestId;
        @SerializedName("uuid")
        public String uuid;
        @SerializedName("status")
        public int status;
        @SerializedName("timestamp")
        public long timestamp;
        @SerializedName("type")
        public int type;
        @SerializedName("subType")
        public int subType;
        @SerializedName("data")
        public SentMessageData data;
        @SerializedName("seqNum")
        public int seqNum;

        /**
         * seqNum starts at 0 here. MessageListModel places any message whose seqNum is not above 0
         * in its "" group rather than under a date.
         */
        public ChatSendInfo(String rid, String requestId,
                            String uuid, long timestamp, int type, int subType, SentMessageData sentData) {
            this.rid = rid;
            this.requestId = requestId;
            this.uuid = uuid;
            this.status = CHAT_SEND_STATUS_OK;
            this.timestamp = timestamp;
            this.type = type;
            this.subType = subType;
            this.data = sentData;

            this.seqNum = 0;
        }

        public ChatSendInfo(String rid, String requestId,
                            String uuid, int status, long timestamp, int type, int subType, SentMessageData sentData) {
            this.rid = rid;
            this.requestId = requestId;
            this.uuid = uuid;
            this.status = status;
            this.timestamp = timestamp;
            this.type = type;
            this.subType = subType;
            this.data = sentData;

            this.seqNum = 0;
        }

        /**
         * The only constructor that takes seqNum from the caller.
         */
        public ChatSendInfo(String rid, String requestId,
                            String uuid, int status, long timestamp, int type, int subType, SentMessageData sentData, int seqNum) {
            this.rid = rid;
            this.requestId = requestId;
            this.uuid = uuid;
            this.status = status;
            this.timestamp = timestamp;
            this.type = type;
            this.subType = subType;
            this.data = sentData;

            this.seqNum = seqNum;
        }

        /**
         * Picks the user data class from type: 3 is text, 2 is stamp, and any other value is
         * treated as a quote. The payload must be the matching subclass or the cast throws
         * ClassCastException. The remaining Message fields are filled with 0L, 0L and "".
         */
        public MessageListDto.Message toMessageObj() {
            MessageListDto.MessageDataUser userData;

            switch (type) {
                case 3:
                    userData = new MessageListDto.MessageDataText(((ChatSendTextData)(data)).cid, ((ChatSendTextData)(data)).text, uuid);
                    break;
                case 2:
                    // A stamp uses only cid, which ChatSendStampData fills with the icon name; any
                    // text is dropped.
                    userData = new MessageListDto.MessageDataStamp(((ChatSendStampData)data).cid, uuid);
                    break;
                default:
                    // The default branch covers every type except 2 and 3, so a text or stamp
                    // payload with such a type fails here.
                    ChatSendQuoteData quoteData = (ChatSendQuoteData)data;
                    userData = new MessageListDto.MessageDataQuote(quoteData.cid, quoteData.text, quoteData.quoteCid, uuid);
                    break;
            }

            return new MessageListDto.Message(seqNum, type, subType,
                    userData, timestamp, 0L, 0L, "");
        }
    }

    public static class SentMessageData implements Serializable {
        @SerializedName("cid")
        public String cid;
        @SerializedName("text")
        public String text;

        /**
         * Empty strings rather than null, so readers of a default instance get non-null cid and
         * text.
         */
        public SentMessageData() {
            this.cid = "";
            this.text = "";
        }

        public SentMessageData(String cid, String text) {
            this.cid = cid;
            this.text = text;
        }
    }

    public static class ChatSendTextData extends SentMessageData {
        public ChatSendTextData(String cid, String text) {
            super(cid, text);
        }
    }

    public static class ChatSendQuoteData extends SentMessageData {
        @SerializedName("quoteCid")
        public String quoteCid;
        @SerializedName("quoteSeqNum")
        public int quoteSeqNum;

        public ChatSendQuoteData(String cid, String text, String quoteCid, int quoteSeqNum) {
            super(cid, text);

            this.quoteCid = quoteCid;
            this.quoteSeqNum = quoteSeqNum;
        }
    }

    public static class ChatSendStampData extends SentMessageData {
        public ChatSendStampData(String iconName) {
            // The icon name goes into the cid field and the text is left empty.
            super(iconName, "");
        }
    }

    public ChatSendModel(Context context, List<ChatSendInfo> chatSendInfoList) {
        this.context = context;

        // The list is stored as given, so changes made through either reference are visible to
        // both.
        this.chatSendInfoList = chatSendInfoList;
    }


}

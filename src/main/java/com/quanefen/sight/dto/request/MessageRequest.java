package com.quanefen.sight.dto.request;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class MessageRequest {

    public static class SendMessage {
        @SerializedName("type")
        public final int type;

        @SerializedName("subType")
        public final int subType;

        @SerializedName("data")
        public final SendMessageData data;

        public SendMessage(int type, int subType, SendMessageData data) {
            this.type = type;
            this.subType = subType;
            this.data = data;
        }
    }

    public static abstract class SendMessageData {
        @SerializedName("uuid")
        public final String uuid;

        public SendMessageData() {
            this.uuid = UUID.randomUUID().toString();
        }
    }

    public static class SendStampData extends SendMessageData {
        public SendStampData() {
            super();
        }
    }

    public static class SendTextData extends SendMessageData {
        @SerializedName("text")
        public final String text;

        public SendTextData(String text) {
            super();
            this.text = text;
        }
    }

    public static class SendQuoteData extends SendMessageData {
        @SerializedName("quoteSeqNum")
        public final int quoteSeqNum;

        public SendQuoteData(int quoteSeqNum) {
            super();
            this.quoteSeqNum = quoteSeqNum;
        }
    }

    public static class UpdateSeqNum {
        @SerializedName("seqNum")
        public final int seqNum;

        public UpdateSeqNum(int seqNum) {
            this.seqNum = seqNum;
        }
    }
}

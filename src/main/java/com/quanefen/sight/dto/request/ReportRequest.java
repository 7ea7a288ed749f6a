package com.quanefen.sight.dto.request;

import com.google.gson.annotations.SerializedName;

public class ReportRequest {

    public static class ReportChatRoom {
        @SerializedName("language")
        public final String language;

        @SerializedName("category")
        public final Integer category;

        @SerializedName("reason")
        public final String reason;

        @SerializedName("originalText")
        public final String originalText;

        public ReportChatRoom(String language, Integer category, String reason, String originalText) {
            this.language = language;
            this.category = category;
            this.reason = reason;
            this.originalText = originalText;
        }
    }

    public static class ReportChatMessage {
        @SerializedName("language")
        public final String language;

        @SerializedName("seqNum")
        public final Integer seqNum;

        @SerializedName("category")
        public final Integer category;

        @SerializedName("reason")
        public final String reason;

        public ReportChatMessage(String language, Integer seqNum, Integer category, String reason) {
            this.language = language;
            this.seqNum = seqNum;
            this.category = category;
            this.reason = reason;
        }
    }

    public static class ReportSchedule {
        @SerializedName("language")
        public final String language;

        @SerializedName("type")
        public final Integer type;

        @SerializedName("category")
        public final Integer category;

        @SerializedName("reason")
        public final String reason;

        @SerializedName("originalText")
        public final String originalText;

        public ReportSchedule(String language, Integer type, Integer category, String reason, String originalText) {
            this.language = language;
            this.type = type;
            this.category = category;
            this.reason = reason;
            this.originalText = originalText;
        }
    }

    public static class ReportScheduleComment {
        @SerializedName("language")
        public final String language;

        @SerializedName("cid")
        public final String cid;

        @SerializedName("category")
        public final Integer category;

        @SerializedName("reason")
        public final String reason;

        @SerializedName("originalText")
        public final String originalText;

        public ReportScheduleComment(String language, String cid, Integer category, String reason, String originalText) {
            this.language = language;
            this.cid = cid;
            this.category = category;
            this.reason = reason;
            this.originalText = originalText;
        }
    }
}

/*
 * Groups badge count records. BadgeCount holds chat and schedule counts, and BadgeList extends it
 * with a list of id strings. The two string constants name the badge kinds chat and schedule,
 * matching the count field keys.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NotificationBadgeDto implements Serializable {
    public static String TYPE_CHAT = "chat";
    public static String TYPE_SCHEDULE = "schedule";

    /**
     * Inherits chat and schedule from BadgeCount, so it maps to the same JSON shape as
     * NotificationBadgeListDto.
     */
    public static class BadgeList extends BadgeCount implements Serializable {
        @SerializedName("idList")
        public List<String> idList;

        public BadgeList(List<String> idList, Integer chat, Integer schedule) {
            super(chat, schedule);
            this.idList = idList;
        }
    }

    public static class BadgeCount implements Serializable {
        @SerializedName("chat")
        public Integer chat;

        @SerializedName("schedule")
        public Integer schedule;

        public BadgeCount(Integer chat, Integer schedule) {
            this.chat = chat;
            this.schedule = schedule;
        }
    }

}

package com.quanefen.sight.dto.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationRequest {

    public static class DeleteNotificationBadge {
        @SerializedName("idList")
        public final List<String> idList;

        public DeleteNotificationBadge(List<String> idList) {
            this.idList = idList;
        }
    }

    public static class PostNewsNotificationSetting {
        @SerializedName("language")
        public final String language;

        @SerializedName("categories")
        public final List<Integer> categories;

        public PostNewsNotificationSetting(String language, List<Integer> categories) {
            this.language = language;
            this.categories = categories;
        }
    }
}

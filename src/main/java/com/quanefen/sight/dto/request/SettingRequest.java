package com.quanefen.sight.dto.request;

import com.google.gson.annotations.SerializedName;

public class SettingRequest {

    public static class OnlineStatusSetting {
        @SerializedName("visibleOnlineStatus")
        public final int visibleOnlineStatus;

        public OnlineStatusSetting(int visibleOnlineStatus) {
            this.visibleOnlineStatus = visibleOnlineStatus;
        }
    }
}

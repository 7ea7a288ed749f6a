package com.quanefen.sight.dto.request;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    public static class RegisterAppToken {
        @SerializedName("uid")
        public final String uid;

        @SerializedName("platform")
        public final int platform;

        @SerializedName("appVersion")
        public final String appVersion;

        @SerializedName("ticket")
        public final String ticket;

        public RegisterAppToken(String uid, int platform, String appVersion, String ticket) {
            this.uid = uid;
            this.platform = platform;
            this.appVersion = appVersion;
            this.ticket = ticket;
        }
    }

    public static class ConfirmCharacter {
        @SerializedName("appLocaleType")
        public final String appLocaleType;

        public ConfirmCharacter(String appLocaleType) {
            this.appLocaleType = appLocaleType;
        }
    }

    public static class RegisterFcmToken {
        @SerializedName("fcmToken")
        public final String fcmToken;

        public RegisterFcmToken(String fcmToken) {
            this.fcmToken = fcmToken;
        }
    }

    public static class RegisterAdvertisingId {
        @SerializedName("advertisingId")
        public final String advertisingId;

        @SerializedName("isTrackingEnabled")
        public final int isTrackingEnabled;

        public RegisterAdvertisingId(String advertisingId, int isTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.isTrackingEnabled = isTrackingEnabled;
        }
    }
}

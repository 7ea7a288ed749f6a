package com.quanefen.sight.dto.request;

import com.quanefen.sight.dto.ChatRoomDto;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatRoomRequest {

    public static class CreateChatRoom {
        @SerializedName("type")
        public final String type;

        @SerializedName("name")
        public final String name;

        @SerializedName("icon")
        public final ChatRoomDto.ChatRoomIcon icon;

        @SerializedName("background")
        public final Integer background;

        @SerializedName("members")
        public final List<String> members;

        public CreateChatRoom(String type, String name, ChatRoomDto.ChatRoomIcon icon, Integer background, List<String> members) {
            this.type = type;
            this.name = name;
            this.icon = icon;
            this.background = background;
            this.members = members;
        }
    }

    public static class AddMembers {
        @SerializedName("members")
        public final List<String> members;

        public AddMembers(List<String> members) {
            this.members = members;
        }
    }

    public static class SetPushNotification {
        @SerializedName("pushStatus")
        public final Boolean pushStatus;

        public SetPushNotification(Boolean pushStatus) {
            this.pushStatus = pushStatus;
        }
    }

    public static class UpdateSettings {
        @SerializedName("name")
        public final String name;

        @SerializedName("icon")
        public final ChatRoomDto.ChatRoomIcon icon;

        @SerializedName("background")
        public final Integer background;

        public UpdateSettings(String name, ChatRoomDto.ChatRoomIcon icon, Integer background) {
            this.name = name;
            this.icon = icon;
            this.background = background;
        }
    }
}

package com.quanefen.sight.dto.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddressBookRequest {

    public static class BlockList {
        @SerializedName("members")
        public final List<String> members;

        public BlockList(List<String> members) {
            this.members = members;
        }
    }

    public static class FavoriteList {
        @SerializedName("members")
        public final List<String> members;

        public FavoriteList(List<String> members) {
            this.members = members;
        }
    }
}

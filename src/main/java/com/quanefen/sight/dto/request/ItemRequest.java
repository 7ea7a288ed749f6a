package com.quanefen.sight.dto.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItemRequest {

    public static class MoveItem {
        @SerializedName("toCid")
        public final String toCid;

        @SerializedName("toStorage")
        public final String toStorage;

        @SerializedName("toType")
        public final String toType;

        @SerializedName("itemIds")
        public final List<String> itemIds;

        public MoveItem(String toCid, String toStorage, String toType, List<String> itemIds) {
            this.toCid = toCid;
            this.toStorage = toStorage;
            this.toType = toType;
            this.itemIds = itemIds;
        }
    }

    public static class MoveGil {
        @SerializedName("toCid")
        public final String toCid;

        @SerializedName("toType")
        public final String toType;

        @SerializedName("gil")
        public final Integer gil;

        public MoveGil(String toCid, String toType, Integer gil) {
            this.toCid = toCid;
            this.toType = toType;
            this.gil = gil;
        }
    }
}

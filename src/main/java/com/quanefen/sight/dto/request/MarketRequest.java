package com.quanefen.sight.dto.request;

import com.google.gson.annotations.SerializedName;

public class MarketRequest {

    public static class RegisterListing {
        @SerializedName("transactionId")
        public final String transactionId;

        @SerializedName("type")
        public final String type;

        @SerializedName("storage")
        public final String storage;

        @SerializedName("itemId")
        public final String itemId;

        @SerializedName("stack")
        public final Integer stack;

        @SerializedName("sellPrice")
        public final String sellPrice;

        public RegisterListing(String transactionId, String type, String storage, String itemId, Integer stack, String sellPrice) {
            this.transactionId = transactionId;
            this.type = type;
            this.storage = storage;
            this.itemId = itemId;
            this.stack = stack;
            this.sellPrice = sellPrice;
        }
    }

    public static class ChangePrice {
        @SerializedName("transactionId")
        public final String transactionId;

        @SerializedName("sellPrice")
        public final String sellPrice;

        public ChangePrice(String transactionId, String sellPrice) {
            this.transactionId = transactionId;
            this.sellPrice = sellPrice;
        }
    }

    public static class PurchaseItem {
        @SerializedName("transactionId")
        public final String transactionId;

        @SerializedName("catalogId")
        public final Integer catalogId;

        @SerializedName("itemId")
        public final String itemId;

        @SerializedName("price")
        public final Integer price;

        public PurchaseItem(String transactionId, Integer catalogId, String itemId, Integer price) {
            this.transactionId = transactionId;
            this.catalogId = catalogId;
            this.itemId = itemId;
            this.price = price;
        }
    }
}

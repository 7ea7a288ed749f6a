package com.quanefen.sight.dto.request;

import com.google.gson.annotations.SerializedName;

public class PaymentRequest {

    public static class RegisterBirthDate {
        @SerializedName("year")
        public final String year;

        @SerializedName("month")
        public final String month;

        public RegisterBirthDate(String year, String month) {
            this.year = year;
            this.month = month;
        }
    }

    public static class SetTransactionLock {
        @SerializedName("productId")
        public final String productId;

        @SerializedName("price")
        public final Float price;

        @SerializedName("yen")
        public final Integer yen;

        @SerializedName("currencyCode")
        public final String currencyCode;

        public SetTransactionLock(String productId, Float price, Integer yen, String currencyCode) {
            this.productId = productId;
            this.price = price;
            this.yen = yen;
            this.currencyCode = currencyCode;
        }
    }

    public static class FinishPurchase {
        @SerializedName("transactionId")
        public final String transactionId;

        @SerializedName("purchaseData")
        public final String purchaseData;

        @SerializedName("dataSignature")
        public final String dataSignature;

        public FinishPurchase(String transactionId, String purchaseData, String dataSignature) {
            this.transactionId = transactionId;
            this.purchaseData = purchaseData;
            this.dataSignature = dataSignature;
        }
    }
}

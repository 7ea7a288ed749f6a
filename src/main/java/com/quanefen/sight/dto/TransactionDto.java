package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TransactionDto implements Serializable {
    @SerializedName("transactionId")
    public String transactionId;

    public TransactionDto(String transactionId) {
        this.transactionId = transactionId;
    }
}

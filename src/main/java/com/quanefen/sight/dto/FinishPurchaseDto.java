/*
 * Gson-mapped result of finishing a purchase: an updatedAt value plus a PurchaseResult that pairs
 * the coins added with the resulting total, both typed as CurrencyStatusDto.MoogleCoins. Both
 * classes are Serializable, so they can pass through Java serialization as well as JSON.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FinishPurchaseDto implements Serializable {

    @SerializedName("updatedAt")
    public Long updatedAt;

    @SerializedName("mogCoins")
    public PurchaseResult mogCoins;

    public FinishPurchaseDto(Long updatedAt, PurchaseResult mogCoins) {
        this.updatedAt = updatedAt;
        this.mogCoins = mogCoins;
    }

    public static class PurchaseResult implements Serializable {

        @SerializedName("add")
        public CurrencyStatusDto.MoogleCoins add;

        @SerializedName("total")
        public CurrencyStatusDto.MoogleCoins total;

        public PurchaseResult(CurrencyStatusDto.MoogleCoins add, CurrencyStatusDto.MoogleCoins total) {
            this.add = add;
            this.total = total;
        }
    }

}

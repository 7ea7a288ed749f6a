package com.quanefen.sight.dto;

import com.quanefen.sight.dto.game.Item;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TransactionHistoryDto implements Serializable {

    @SerializedName("icon")
    public String icon;

    @SerializedName("iconHq")
    public String iconHq;

    @SerializedName("eorzeadbItemId")
    public String eorzeadbItemId;

    @SerializedName("history")
    public List<BaseTransactionHistory> history;

    public TransactionHistoryDto(String icon, String iconHq, String eorzeadbItemId, List<BaseTransactionHistory> history) {
        this.icon = icon;
        this.iconHq = iconHq;
        this.eorzeadbItemId = eorzeadbItemId;
        this.history = history;
    }

    public static class BaseTransactionHistory implements Serializable {

        @SerializedName("catalogId")
        public Integer catalogId;

        @SerializedName("stack")
        public Integer stack;

        @SerializedName("hq")
        public Integer hq;

        @SerializedName("icon")
        public String icon;

        @SerializedName("sellPrice")
        public Integer sellPrice;

        @SerializedName("buyCharacterName")
        public String buyCharacterName;

        @SerializedName("buyRealDate")
        public Long buyRealDate;

        public BaseTransactionHistory(Integer catalogId, Integer stack, Integer hq, String icon,
                                      Integer sellPrice, String buyCharacterName, Long buyRealDate) {
            this.catalogId = catalogId;
            this.stack = stack;
            this.hq = hq;
            this.icon = icon;
            this.sellPrice = sellPrice;
            this.buyCharacterName = buyCharacterName;
            this.buyRealDate = buyRealDate;
        }
    }

    public static class FullTransactionHistory extends BaseTransactionHistory {

        public final Item itemDetails;

        public FullTransactionHistory(Item itemDetails, BaseTransactionHistory history) {
            super(history.catalogId, history.stack, history.hq, history.icon,
                    history.sellPrice, history.buyCharacterName, history.buyRealDate);
            this.itemDetails = itemDetails;
        }
    }
}

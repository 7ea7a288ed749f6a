/*
 * Snapshot of one retainer's holdings and sales. It holds town and tax rate integers, a single gil
 * item, lists of bag, crystal, equipment and market rack items, and the sales history.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RetainerInfoDto implements Serializable {

    @SerializedName("town")
    public Integer town;

    @SerializedName("taxRate")
    public Integer taxRate;

    @SerializedName("gil")
    public ItemListDto.BaseItem gil;

    @SerializedName("bag")
    public List<ItemListDto.BaseItem> bag;

    @SerializedName("crystal")
    public List<ItemListDto.BaseItem> crystal;

    @SerializedName("equipment")
    public List<ItemListDto.BaseItem> equipment;

    @SerializedName("marketRack")
    public List<ItemListDto.BaseItem> marketRack;

    @SerializedName("salesHistory")
    public List<TransactionHistoryDto.BaseTransactionHistory> salesHistory;

    /**
     * The parameter order differs from the field order, with bag before gil. Gil is a single item
     * while the other item arguments are lists, so callers must match positions carefully.
     */
    public RetainerInfoDto(Integer town, Integer taxRate, List<ItemListDto.BaseItem> bag, ItemListDto.BaseItem gil, List<ItemListDto.BaseItem> crystal, List<ItemListDto.BaseItem> equipment, List<ItemListDto.BaseItem> marketRack, List<TransactionHistoryDto.BaseTransactionHistory> salesHistory) {
        this.town = town;
        this.taxRate = taxRate;
        this.bag = bag;
        this.gil = gil;
        this.crystal = crystal;
        this.equipment = equipment;
        this.marketRack = marketRack;
        this.salesHistory = salesHistory;
    }
}

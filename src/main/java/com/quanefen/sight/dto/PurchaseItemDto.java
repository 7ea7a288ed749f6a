/*
 * Describes a purchase result: a gil amount, an optional bag item or crystal item, and a merged
 * flag. The one-argument constructor leaves both items null and merged false.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PurchaseItemDto implements Serializable {
    @SerializedName("bag")
    public final ItemListDto.BaseItem bag;

    @SerializedName("crystal")
    public final ItemListDto.BaseItem crystal;

    @SerializedName("gil")
    public final Integer gil;

    @SerializedName("merged")
    public final boolean merged;

    public PurchaseItemDto(Integer gil, ItemListDto.BaseItem bag, ItemListDto.BaseItem crystal, boolean merged) {
        this.gil = gil;
        this.bag = bag;
        this.crystal = crystal;
        this.merged = merged;
    }

    public PurchaseItemDto(Integer gil) {
        this.gil = gil;
        this.bag = null;
        this.crystal = null;
        this.merged = false;
    }

    /**
     * Either check passes only when exactly one of bag and crystal is set. For example,
     * PurchaseItemDto(500) has both null, so isItem and isCrystal both return false.
     */
    public boolean isItem() {
        return bag != null && crystal == null;
    }

    public boolean isCrystal() {
        return crystal != null && bag == null;
    }

}

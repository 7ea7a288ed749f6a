/*
 * Wraps a single base item under the JSON key "item", so a response shaped as an object with an
 * "item" entry maps onto it.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MarketListingDto implements Serializable {
    @SerializedName("item")
    public ItemListDto.BaseItem item;

    public MarketListingDto(ItemListDto.BaseItem item) {
        this.item = item;
    }

}

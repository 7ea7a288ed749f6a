/*
 * Same shape as ItemMarketListingDto, except that the listings arrive under the key "entriesHq".
 * Each entry reuses ItemMarketListingDto.BaseMarketListing, so both listing kinds parse alike.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ItemMarketListingHqDto implements Serializable {

    @SerializedName("icon")
    public String icon;

    @SerializedName("iconHq")
    public String iconHq;

    @SerializedName("eorzeadbItemId")
    public String eorzeadbItemId;

    @SerializedName("entriesHq")
    public List<ItemMarketListingDto.BaseMarketListing> entriesHq;

    public ItemMarketListingHqDto(String icon, String iconHq, String eorzeadbItemId, List<ItemMarketListingDto.BaseMarketListing> entriesHq) {
        this.icon = icon;
        this.iconHq = iconHq;
        this.eorzeadbItemId = eorzeadbItemId;
        this.entriesHq = entriesHq;
    }
}

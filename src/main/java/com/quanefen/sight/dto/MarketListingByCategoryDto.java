/*
 * Models a market listing grouped by category as JSON-mapped records. A base listing holds a
 * catalog id, a count, an item id string and an icon. The full variant copies those four values
 * from a base listing and adds the resolved Item and Stain objects, so callers parse the base form
 * first and enrich it afterward.
 */
package com.quanefen.sight.dto;

import com.quanefen.sight.dto.game.Item;
import com.quanefen.sight.dto.game.Stain;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MarketListingByCategoryDto implements Serializable {

    @SerializedName("items")
    public List<BaseMarketListingByCategory> items;

    public MarketListingByCategoryDto(List<BaseMarketListingByCategory> items) {
        this.items = items;
    }

    public static class BaseMarketListingByCategory implements Serializable {
        @SerializedName("catalogId")
        public final Integer catalogId;
        @SerializedName("count")
        public final Integer count;
        @SerializedName("eorzeadbItemId")
        public final String eorzeadbItemId;
        @SerializedName("icon")
        public final String icon;

        public BaseMarketListingByCategory(Integer catalogId, Integer count, String eorzeadbItemId, String icon) {
            this.catalogId = catalogId;
            this.count = count;
            this.eorzeadbItemId = eorzeadbItemId;
            this.icon = icon;
        }
    }

    public static class FullMarketListingByCategory extends BaseMarketListingByCategory {
        public final Item item;
        public final Stain stain;

        /**
         * The base listing must be non-null because its four fields are read directly. Its values
         * go through the super constructor because the inherited final fields can only be set
         * there.
         */
        public FullMarketListingByCategory(MarketListingByCategoryDto.BaseMarketListingByCategory marketListingItem,
                                           Item item,
                                           Stain stain) {
            super(marketListingItem.catalogId, marketListingItem.count, marketListingItem.eorzeadbItemId, marketListingItem.icon);
            this.item = item;
            this.stain = stain;
        }
    }

}

/*
 * Gson shapes for an item's market listings: a shared icon, HQ icon and item id, plus one
 * BaseMarketListing per entry. FullMarketListing joins a listing with an icon, the item id and
 * resolved Item, Materia and Stain records. Listings reuse ItemListDto.BaseMateria for their
 * materia slots.
 */
package com.quanefen.sight.dto;

import com.quanefen.sight.dto.game.Item;
import com.quanefen.sight.dto.game.Materia;
import com.quanefen.sight.dto.game.Stain;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ItemMarketListingDto implements Serializable {

    @SerializedName("icon")
    public String icon;

    @SerializedName("iconHq")
    public String iconHq;

    @SerializedName("eorzeadbItemId")
    public String eorzeadbItemId;

    /**
     * Null when the JSON has no entries key; the order is whatever the JSON array gives.
     */
    @SerializedName("entries")
    public List<BaseMarketListing> entries;

    public ItemMarketListingDto(String icon, String iconHq, String eorzeadbItemId, List<BaseMarketListing> entries) {
        this.icon = icon;
        this.iconHq = iconHq;
        this.eorzeadbItemId = eorzeadbItemId;
        this.entries = entries;
    }

    public static class BaseMarketListing implements Serializable {

        @SerializedName("itemId")
        public String itemId;

        @SerializedName("stack")
        public Integer stack;

        @SerializedName("catalogId")
        public Integer catalogId;

        @SerializedName("signatureName")
        public String signatureName;

        @SerializedName("isCrafted")
        public Boolean isCrafted;

        @SerializedName("hq")
        public Integer hq;

        /**
         * Only stain is final among the listing fields, so it is set just by the constructor or by
         * Gson, while the others may be reassigned after parsing.
         */
        @SerializedName("stain")
        public final Integer stain;

        @SerializedName("materia")
        public List<ItemListDto.BaseMateria> materia;

        /**
         * An integer count held apart from the materia list; the two are set independently, and
         * nothing here keeps them in step.
         */
        @SerializedName("materias")
        public Integer materias;

        /**
         * An Integer here, unlike BaseItem.sellPrice, which is a String.
         */
        @SerializedName("sellPrice")
        public Integer sellPrice;

        @SerializedName("sellRetainerName")
        public String sellRetainerName;

        @SerializedName("registerTown")
        public Integer registerTown;

        public BaseMarketListing(String itemId, Integer stack, Integer catalogId, String signatureName,
                                 Boolean isCrafted, Integer hq, Integer stain, List<ItemListDto.BaseMateria> materia,
                                 Integer materias, Integer sellPrice, String sellRetainerName, Integer registerTown) {
            this.itemId = itemId;
            this.stack = stack;
            this.catalogId = catalogId;
            this.signatureName = signatureName;
            this.isCrafted = isCrafted;
            this.hq = hq;
            this.stain = stain;
            this.materia = materia;
            this.materias = materias;
            this.sellPrice = sellPrice;
            this.sellRetainerName = sellRetainerName;
            this.registerTown = registerTown;
        }
    }

    /**
     * Has no SerializedName annotations, so Gson uses the Java field names as JSON keys for it.
     */
    public static class FullMarketListing implements Serializable {

        public final BaseMarketListing info;

        public final String icon;

        public final String eorzeadbItemId;

        public final Item item;

        public final List<Materia> materias;

        public final Stain stain;

        /**
         * The caller passes the icon; nothing here chooses between the icon and iconHq of the
         * parent listing.
         */
        public FullMarketListing(BaseMarketListing info, String icon, String eorzeadbItemId,
                                 Item item, List<Materia> materias, Stain stain) {
            this.info = info;
            this.icon = icon;
            this.eorzeadbItemId = eorzeadbItemId;
            this.item = item;
            this.materias = materias;
            this.stain = stain;
        }
    }
}

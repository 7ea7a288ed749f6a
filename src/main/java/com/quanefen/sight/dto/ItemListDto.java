/*
 * Gson shapes for a character's item storage. ItemListDto groups raw item entries by storage kind,
 * and the nested classes describe single entries, cached entries tagged with owner and storage,
 * entries joined with catalog details, storage summaries and crystal counts. CacheItem copies
 * every BaseItem field and adds the character and storage type. FullItem wraps a CacheItem with
 * Item, Materia and Stain records, and the static canCombine check reads those details to decide
 * whether a group of full items may be merged.
 */
package com.quanefen.sight.dto;

import com.quanefen.sight.dto.game.Item;
import com.quanefen.sight.dto.game.Materia;
import com.quanefen.sight.dto.game.Stain;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ItemListDto implements Serializable {

    /**
     * Storage type names. The annotations below reuse seven of them as JSON keys, so changing one
     * of those values also changes which key Gson reads.
     */
    public static final String STORAGE_TYPE_BAG = "bag";
    public static final String STORAGE_TYPE_ARMORY_CHEST = "armoryChest";
    public static final String STORAGE_TYPE_BUDDY_FREE = "chocoboBagFree";
    public static final String STORAGE_TYPE_BUDDY_PAID = "chocoboBagPaid";
    public static final String STORAGE_TYPE_RECYCLE = "recycle";
    public static final String STORAGE_TYPE_CRYSTAL = "crystal";
    public static final String STORAGE_TYPE_CURRENCY = "currency";
    public static final String STORAGE_TYPE_EQUIPMENT = "equipment";
    public static final String STORAGE_TYPE_LISTING = "listing";

    /**
     * Marker strings for invalid storage, kept as values distinct from every STORAGE_TYPE string.
     */
    public static final String INVALID_TYPE_RETAINER = "invalid_retainer";
    public static final String INVALID_TYPE_BUDDY = "invalid_buddy";

    /**
     * Integer codes in three groups (recycle, merchant state, display), each counting from 0. A
     * value such as 1 therefore means different things in different groups and must be read with
     * its group.
     */
    public static final int RECYCLE_TYPE_RECOVER = 0;
    public static final int RECYCLE_TYPE_BUYBACK = 1;

    public static final int MERCHANT_STATE_MARKETBOARD = 0;
    public static final int MERCHANT_STATE_MANNEQUIN_SALE = 1;
    public static final int MERCHANT_STATE_MANNEQUIN_EXHIBIT = 2;

    public static final int DISPLAY_TYPE_ITEMS = 0;
    public static final int DISPLAY_TYPE_MARKET = 1;

    /**
     * These lists are null when their key is absent, since Gson leaves unmatched fields at their
     * default.
     */
    @SerializedName(STORAGE_TYPE_BAG)
    public List<BaseItem> bag;

    @SerializedName(STORAGE_TYPE_ARMORY_CHEST)
    public List<BaseItem> armoryChest;

    @SerializedName(STORAGE_TYPE_BUDDY_FREE)
    public List<BaseItem> chocoboBagFree;

    @SerializedName(STORAGE_TYPE_BUDDY_PAID)
    public List<BaseItem> chocoboBagPaid;

    @SerializedName(STORAGE_TYPE_RECYCLE)
    public List<BaseItem> recycle;

    @SerializedName(STORAGE_TYPE_EQUIPMENT)
    public List<BaseItem> equipment;

    @SerializedName(STORAGE_TYPE_CRYSTAL)
    public List<BaseItem> crystal;

    /**
     * Unlike the storages above, gil is a single BaseItem rather than a list.
     */
    @SerializedName("gil")
    public BaseItem gil;

    // Items can be combined only if none is equipment and all share the same catalog id
    public static boolean canCombine(List<FullItem> items) {
        // Null until the loop meets the first id, so an empty list falls straight through and
        // returns true.
        Integer catalogId = null;
        for (FullItem item : items) {
            // One item with an equip slot category rejects the whole group at once. Every element
            // must have non-null itemDetails and instanceInfo, or this throws
            // NullPointerException.
            if (item.itemDetails.equipSlotCategory != null) {
                return false;
            }
            // A null id on the first item leaves catalogId null, so the next item is treated as
            // the first: [null, 5] returns true, while [null, 5, 6] returns false.
            if (catalogId == null) {
                catalogId = item.instanceInfo.catalogId;
            } else {
                // Uses equals because boxed Integers outside the small cached range are different
                // objects; two separate boxes of 5021 match here but would not match with ==. A
                // null id on a later item returns false.
                if (!catalogId.equals(item.instanceInfo.catalogId)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Field-for-field image of one stored item as the JSON carries it. Every field is final and
     * set by the constructor, although Gson still fills final fields reflectively when parsing.
     */
    public static class BaseItem implements Serializable {

        @SerializedName("itemId")
        public final String itemId;

        @SerializedName("stack")
        public final Integer stack;

        @SerializedName("catalogId")
        public final Integer catalogId;

        @SerializedName("signatureName")
        public final String signatureName;

        @SerializedName("isCrafted")
        public final Boolean isCrafted;

        @SerializedName("hq")
        public final Integer hq;

        @SerializedName("masterpiece")
        public final Integer masterpiece;

        @SerializedName("durability")
        public final Integer durability;

        @SerializedName("refine")
        public final Integer refine;

        /**
         * Null when the JSON has no materia key; each slot is an ItemListDto.BaseMateria.
         */
        @SerializedName("materia")
        public final List<BaseMateria> materia;

        @SerializedName("stain")
        public final Integer stain;

        @SerializedName("pattern")
        public final Integer pattern;

        @SerializedName("merchantState")
        public final Integer merchantState;

        @SerializedName("eorzeadbItemId")
        public final String eorzeadbItemId;

        @SerializedName("icon")
        public final String icon;

        @SerializedName("itemType")
        public final Integer itemType;

        @SerializedName("dateLastModified")
        public final Long dateLastModified;

        /**
         * A String here, whereas BaseMarketListing.sellPrice is an Integer, so the two cannot be
         * copied across without conversion.
         */
        @SerializedName("sellPrice")
        public final String sellPrice;

        public BaseItem(String itemId, Integer stack, Integer catalogId, String signatureName, Boolean isCrafted,
                        Integer hq, Integer masterpiece, Integer durability, Integer refine, List<BaseMateria> materia,
                        Integer stain, Integer pattern, Integer merchantState, String eorzeadbItemId, String icon,
                        Integer itemType, Long dateLastModified, String sellPrice) {
            this.itemId = itemId;
            this.stack = stack;
            this.catalogId = catalogId;
            this.signatureName = signatureName;
            this.isCrafted = isCrafted;
            this.hq = hq;
            this.masterpiece = masterpiece;
            this.durability = durability;
            this.refine = refine;
            this.materia = materia;
            this.stain = stain;
            this.pattern = pattern;
            this.merchantState = merchantState;
            this.eorzeadbItemId = eorzeadbItemId;
            this.icon = icon;
            this.itemType = itemType;
            this.dateLastModified = dateLastModified;
            this.sellPrice = sellPrice;
        }
    }

    /**
     * A BaseItem tagged with the owning character id and a storage type string. Unlike the
     * inherited fields, these two are not final.
     */
    public static class CacheItem extends BaseItem {

        @SerializedName("characterId")
        public String characterId;

        @SerializedName("storageType")
        public String storageType;

        public CacheItem(String characterId, String storageType, BaseItem baseItem) {
            // Passes all eighteen BaseItem fields by reference in constructor order, so the
            // materia list is shared with baseItem, not copied. A field added to BaseItem must
            // also be passed here, or it is dropped.
            super(baseItem.itemId, baseItem.stack, baseItem.catalogId, baseItem.signatureName, baseItem.isCrafted,
                    baseItem.hq, baseItem.masterpiece, baseItem.durability, baseItem.refine, baseItem.materia, baseItem.stain,
                    baseItem.pattern, baseItem.merchantState, baseItem.eorzeadbItemId, baseItem.icon, baseItem.itemType, baseItem.dateLastModified,
                    baseItem.sellPrice);
            this.characterId = characterId;
            this.storageType = storageType;
        }
    }

    /**
     * One materia slot on an item: an integer key plus a grade string.
     */
    public static class BaseMateria implements Serializable {

        @SerializedName("key")
        public final Integer key;

        @SerializedName("grade")
        public final String grade;

        public BaseMateria(Integer key, String grade) {
            this.key = key;
            this.grade = grade;
        }

    }

    /**
     * An item instance joined with its lookups. itemDetails is what canCombine reads for the equip
     * slot category, and patternDetails is itself an Item record.
     */
    public static class FullItem implements Serializable {

        @SerializedName("instanceInfo")
        public final CacheItem instanceInfo;

        @SerializedName("itemDetails")
        public final Item itemDetails;

        @SerializedName("materiaDetailsList")
        public final List<Materia> materiaDetailsList;

        @SerializedName("patternDetails")
        public final Item patternDetails;

        @SerializedName("stainDetails")
        public final Stain stainDetails;

        public FullItem(CacheItem instanceInfo, Item itemDetails, List<Materia> materiaDetailsList,
                        Item patternDetails, Stain stainDetails) {
            this.instanceInfo = instanceInfo;
            this.itemDetails = itemDetails;
            this.materiaDetailsList = materiaDetailsList;
            this.patternDetails = patternDetails;
            this.stainDetails = stainDetails;
        }
    }

    /**
     * Summary of one storage for a character: display name and icon, rename flag, current and
     * maximum counts, and gil.
     */
    public static class Inventory implements Serializable {

        @SerializedName("characterId")
        public String characterId;

        @SerializedName("storageType")
        public String storageType;

        @SerializedName("isRename")
        public boolean isRename;

        @SerializedName("icon")
        public Integer icon;

        @SerializedName("name")
        public String name;

        @SerializedName("currentCount")
        public Integer currentCount;

        @SerializedName("maxCount")
        public Integer maxCount;

        @SerializedName("gil")
        public Integer gil;

        /**
         * name comes before isRename here, unlike the field order, so positional calls must follow
         * this parameter list.
         */
        public Inventory(String characterId, String storageType, String name, boolean isRename,
                         Integer icon, Integer currentCount, Integer maxCount, Integer gil) {
            this.characterId = characterId;
            this.storageType = storageType;
            this.isRename = isRename;
            this.icon = icon;
            this.name = name;
            this.currentCount = currentCount;
            this.maxCount = maxCount;
            this.gil = gil;
        }
    }

    /**
     * Pairs a crystal catalog id with its stack count.
     */
    public static class Crystal implements Serializable {

        @SerializedName("catalogId")
        public Integer catalogId;

        @SerializedName("stack")
        public Integer stack;

        public Crystal(Integer catalogId, Integer stack) {
            this.catalogId = catalogId;
            this.stack = stack;
        }
    }
}

/*
 * Gson shape for where one catalog item is held: an ItemDetail for each of the bag, armory chest,
 * chocobo bag and recycle storages, plus a list of retainer entries. getItemPossessionList
 * flattens these into one list. Each ItemDetail keeps separate NQ, HQ and masterpiece counts,
 * which callers can build up with the add methods after creating it with zero counts.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemPossessionDto implements Serializable {

    /**
     * Codes for ItemDetail.storageStatus. They are boxed Integer constants, so compare them with
     * equals.
     */
    public static final Integer STORAGE_STATUS_DATELATEST = 0;
    public static final Integer STORAGE_STATUS_UNKNOWN = 1;
    public static final Integer STORAGE_STATUS_REFRESH = 2;
    public static final Integer STORAGE_STATUS_NON_CHOCOBO = 3;
    public static final Integer STORAGE_STATUS_NON_RETAINER = 4;
    public static final Integer STORAGE_STATUS_RETAINER_RENAME = 5;

    @SerializedName("bag")
    public ItemDetail bag;

    @SerializedName("armoryChest")
    public ItemDetail armoryChest;

    @SerializedName("chocoboBag")
    public ItemDetail chocoboBag;

    @SerializedName("recycle")
    public ItemDetail recycle;

    @SerializedName("retainer")
    public List<ItemDetail> retainer;

    /**
     * Builds a fresh list on each call, in the fixed order bag, armory chest, chocobo bag,
     * recycle, then retainers in their own order. Null storages are skipped, so with nothing set
     * the result is empty, never null.
     */
    public List<ItemDetail> getItemPossessionList() {
        List<ItemDetail> itemPossessionList = new ArrayList<>();
        if (bag != null) itemPossessionList.add(bag);
        if (armoryChest != null) itemPossessionList.add(armoryChest);
        if (chocoboBag != null) itemPossessionList.add(chocoboBag);
        if (recycle != null) itemPossessionList.add(recycle);
        if (retainer != null) {
            // Null elements inside retainer are added as they are, unlike the null checks on the
            // single storages above.
            for (ItemDetail retainerItem : retainer) {
                itemPossessionList.add(retainerItem);
            }
        }
        return itemPossessionList;
    }

    /**
     * One storage's holding of a catalog item. Only the three stack counts are mutable, so the add
     * methods can accumulate into them.
     */
    public static class ItemDetail implements Serializable {

        @SerializedName("catalogId")
        public final Integer catalogId;

        @SerializedName("characterId")
        public final String characterId;

        @SerializedName("storageIcon")
        public final Integer storageIcon;

        @SerializedName("storageName")
        public final String storageName;

        @SerializedName("storageStatus")
        public final Integer storageStatus;

        @SerializedName("stackNq")
        public Integer stackNq;

        @SerializedName("stackHq")
        public Integer stackHq;

        @SerializedName("stackMasterpiece")
        public Integer stackMasterpiece;

        @SerializedName("update")
        public final Long update;

        public ItemDetail(Integer catalogId, String characterId, Integer storageIcon, String storageName,
                          Integer storageStatus, Integer stackNq, Integer stackHq, Integer stackMasterpiece, Long update) {
            this.catalogId = catalogId;
            this.characterId = characterId;
            this.storageIcon = storageIcon;
            this.storageName = storageName;
            this.storageStatus = storageStatus;
            this.stackNq = stackNq;
            this.stackHq = stackHq;
            this.stackMasterpiece = stackMasterpiece;
            this.update = update;
        }

        /**
         * Starts all three counts at 0 so the add methods work at once; for example, addStackHq(2)
         * then addStackHq(3) leaves stackHq at 5.
         */
        public ItemDetail(Integer catalogId, String characterId, Integer storageIcon, String storageName,
                          Integer storageStatus, Long update) {
            this.catalogId = catalogId;
            this.characterId = characterId;
            this.storageIcon = storageIcon;
            this.storageName = storageName;
            this.storageStatus = storageStatus;
            this.stackNq = 0;
            this.stackHq = 0;
            this.stackMasterpiece = 0;
            this.update = update;
        }

        /**
         * Unboxes the current count, so it throws NullPointerException if the count is null, as it
         * can be after the nine-argument constructor or when the JSON omits the key. The int sum
         * wraps on overflow.
         */
        public void addStackNq(int stackNq) {
            this.stackNq += stackNq;
        }

        public void addStackHq(int stackHq) {
            this.stackHq += stackHq;
        }

        public void addStackMasterpiece(int stackMasterpiece) {
            this.stackMasterpiece += stackMasterpiece;
        }
    }
}

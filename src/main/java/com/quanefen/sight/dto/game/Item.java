/*
 * Describes one item, either in full through the long constructor or as a light search entry
 * through the four-argument one. The full form links ItemUICategory and EquipSlotCategory objects
 * and a nested Data of bonus lists, while the light form links an ItemSearchCategory instead.
 * Every field is a boxed type or reference, so fields a constructor does not set stay null and
 * readers must check for that.
 */
package com.quanefen.sight.dto.game;

import java.io.Serializable;
import java.util.List;

public class Item implements Serializable {
    public Integer key;
    public Integer category;
    public ItemUICategory uiCategory;
    public Integer categoryArg;
    /**
     * Set only by the full constructor, while itemSearchCategory below is set only by the
     * four-argument one; each constructor leaves the other null.
     */
    public Integer searchCategory;
    public ItemSearchCategory itemSearchCategory;
    public String name;
    public Integer itemLevel;
    public Integer equipLevel;
    public EquipSlotCategory equipSlotCategory;
    public Integer itemRole;
    public Integer classJobCategory;
    public Integer searchItemLevelId;
    public Integer sortId;
    public Integer maxStack;
    public Boolean canDiscard;
    public Boolean isRare;
    public Boolean isEx;
    public Boolean canDye;
    public Integer sellPrice;
    public Integer stain;
    public Integer hq;
    public Integer masterpiece;
    public Integer materiaSockets;
    public Data data;

    /**
     * Parameter order differs from field order: categoryArg comes before uiCategory, and isRare
     * and isEx come before canDiscard. Positional calls must follow this list, and a swap of
     * same-typed neighbours such as the Booleans would compile silently.
     */
    public Item(
            final Integer key,
            final Integer category,
            final Integer categoryArg,
            final ItemUICategory uiCategory,
            final Integer searchCategory,
            final String name,
            final Integer itemLevel,
            final Integer equipLevel,
            final EquipSlotCategory equipSlotCategory,
            final Integer itemRole,
            final Integer classJobCategory,
            final Integer searchItemLevelId,
            final Integer sortId,
            final Integer maxStack,
            final Boolean isRare,
            final Boolean isEx,
            final Boolean canDiscard,
            final Boolean canDye,
            final Integer sellPrice,
            final Integer stain,
            final Integer hq,
            final Integer masterpiece,
            final Integer materiaSockets,
            final Data data
    ) {
        this.key = key;
        this.category = category;
        this.uiCategory = uiCategory;
        this.categoryArg = categoryArg;
        this.searchCategory = searchCategory;
        this.name = name;
        this.itemLevel = itemLevel;
        this.equipLevel = equipLevel;
        this.equipSlotCategory = equipSlotCategory;
        this.itemRole = itemRole;
        this.classJobCategory = classJobCategory;
        this.searchItemLevelId = searchItemLevelId;
        this.sortId = sortId;
        this.maxStack = maxStack;
        this.canDiscard = canDiscard;
        this.isRare = isRare;
        this.isEx = isEx;
        this.canDye = canDye;
        this.sellPrice = sellPrice;
        this.stain = stain;
        this.hq = hq;
        this.masterpiece = masterpiece;
        this.materiaSockets = materiaSockets;
        this.data = data;
    }

    /**
     * Sets only key, category, itemSearchCategory and name; every other field, including
     * searchCategory and data, stays null.
     */
    public Item(
            final Integer key,
            final Integer category,
            final ItemSearchCategory itemSearchCategory,
            final String name
    ) {
        this.key = key;
        this.category = category;
        this.itemSearchCategory = itemSearchCategory;
        this.name = name;
    }

    /**
     * Keeps the bonuses and bonusesHq lists by reference as given; either may be null.
     */
    public static class Data implements Serializable {
        public List<Bonus> bonuses;
        public List<Bonus> bonusesHq;

        public Data(
                final List<Bonus> bonuses,
                final List<Bonus> bonusesHq
        ) {
            this.bonuses = bonuses;
            this.bonusesHq = bonusesHq;
        }
    }
}

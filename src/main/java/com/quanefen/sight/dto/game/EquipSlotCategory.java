/*
 * Equip slot category keyed by an Integer, with block, slot and icon data. Equality and hashing
 * use only the key, so two instances with the same key act as one in sets and maps even if their
 * other fields differ.
 */
package com.quanefen.sight.dto.game;

import java.io.Serializable;

public class EquipSlotCategory implements Serializable {
    public Integer key;
    public Integer block;
    public Integer slot;
    public String icon;

    public EquipSlotCategory(final Integer key, final Integer block, final Integer slot, final String icon) {
        this.key = key;
        this.block = block;
        this.slot = slot;
        this.icon = icon;
    }

    /**
     * Unboxes key, so a null key throws NullPointerException. Key 5 gives 36, and equal keys
     * always give equal hashes, as equals requires.
     */
    @Override
    public int hashCode() {
        return 31 + key;
    }

    /**
     * Requires the exact same class, so a subclass instance never compares equal. A null key on
     * this side throws NullPointerException, while a null key only on the other side yields false.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final EquipSlotCategory category = (EquipSlotCategory) obj;
        return this.key.equals(category.key);
    }
}

/*
 * Search kind with a key, a tag and two color strings. As in EquipSlotCategory, equality and
 * hashing depend on the key alone.
 */
package com.quanefen.sight.dto.game;

import java.io.Serializable;

public class ItemSearchKind implements Serializable {
    public Integer key;
    public String tag;
    public String bgTopColor;
    public String bgBottomColor;

    public ItemSearchKind(
            final Integer key,
            final String tag,
            final String bgTopColor,
            final String bgBottomColor
    ) {
        this.key = key;
        this.tag = tag;
        this.bgTopColor = bgTopColor;
        this.bgBottomColor = bgBottomColor;
    }

    /**
     * Key 0 hashes to 31; a null key makes this throw NullPointerException on unboxing.
     */
    @Override
    public int hashCode() {
        return 31 + key;
    }

    /**
     * Matches only objects of this exact class with an equal key; tag and colors are ignored.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final ItemSearchKind kind = (ItemSearchKind) obj;
        return this.key.equals(kind.key);
    }
}

/*
 * Search category with a key, a name, a classJob number, an icon, an ItemSearchKind block and an
 * order. A full constructor sets all six, and a three-argument one leaves name, classJob and order
 * null.
 */
package com.quanefen.sight.dto.game;

import java.io.Serializable;

public class ItemSearchCategory implements Serializable {
    public Integer key;
    public String name;
    public Integer classJob;
    public String icon;
    public ItemSearchKind block;
    public Integer order;

    /**
     * Takes classJob before name, unlike the field order; a positional swap of the two is caught
     * only because their types differ.
     */
    public ItemSearchCategory(
            final Integer key,
            final Integer classJob,
            final String name,
            final String icon,
            final ItemSearchKind block,
            final Integer order
    ) {
        this.key = key;
        this.name = name;
        this.classJob = classJob;
        this.icon = icon;
        this.block = block;
        this.order = order;
    }

    public ItemSearchCategory(final Integer key, final String icon, final ItemSearchKind block) {
        this.key = key;
        this.icon = icon;
        this.block = block;
    }
}

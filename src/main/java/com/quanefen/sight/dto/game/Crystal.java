/*
 * Links an element key to an Item and a display order, all stored as given. The Item is held by
 * reference, not copied.
 */
package com.quanefen.sight.dto.game;

import java.io.Serializable;

public class Crystal implements Serializable {
    public Integer elementKey;
    public Item item;
    public Integer displayOrder;

    public Crystal(
            final Integer elementKey,
            final Item item,
            final Integer displayOrder
    ) {
        this.elementKey = elementKey;
        this.item = item;
        this.displayOrder = displayOrder;
    }
}

/*
 * Stain entry with a key, a name and a color string, plus the id and name of an item tied to it;
 * the constructor takes them in field order.
 */
package com.quanefen.sight.dto.game;

import java.io.Serializable;

public class Stain implements Serializable {

    public Integer key;
    public String name;
    public String color;
    public Integer itemId;
    public String itemName;

    public Stain(final Integer key, final String name, final String color, final Integer itemId, final String itemName) {
        this.key = key;
        this.name = name;
        this.color = color;
        this.itemId = itemId;
        this.itemName = itemName;
    }
}

/*
 * Pairs an Integer key with a name. Unlike EquipSlotCategory, it keeps Object's identity-based
 * equals and hashCode.
 */
package com.quanefen.sight.dto.game;

import java.io.Serializable;

public class ClassJobCategory implements Serializable {
    public Integer key;
    public String name;

    public ClassJobCategory(final Integer key, final String name) {
        this.key = key;
        this.name = name;
    }
}

/*
 * UI category with a key, an ItemUIKind, a name, an Integer priority and an icon, stored in
 * constructor order. It keeps Object's identity equality, so two instances with equal keys are not
 * equal.
 */
package com.quanefen.sight.dto.game;

import java.io.Serializable;

public class ItemUICategory implements Serializable {
    public Integer key;
    public ItemUIKind kind;
    public String name;
    public Integer priority;
    public String icon;

    public ItemUICategory(
            final Integer key,
            final ItemUIKind kind,
            final String name,
            final Integer priority,
            final String icon
    ) {
        this.key = key;
        this.kind = kind;
        this.name = name;
        this.priority = priority;
        this.icon = icon;
    }
}

package com.quanefen.sight.dto.game;

import java.io.Serializable;

public class ItemUIKind implements Serializable {
    public Integer key;
    public String name;
    public String icon;

    public ItemUIKind(final Integer key, final String name, final String icon) {
        this.key = key;
        this.name = name;
        this.icon = icon;
    }

    @Override
    public int hashCode() {
        return 31 + key;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final ItemUIKind kind = (ItemUIKind) obj;
        return this.key.equals(kind.key);
    }
}

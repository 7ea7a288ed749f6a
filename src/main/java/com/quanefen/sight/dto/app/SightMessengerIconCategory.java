package com.quanefen.sight.dto.app;

import java.io.Serializable;

public class SightMessengerIconCategory implements Serializable {
    public Integer key;
    public String tag;
    public Integer displayOrder;

    public SightMessengerIconCategory(final Integer key, final String tag, final Integer displayOrder) {
        this.key = key;
        this.tag = tag;
        this.displayOrder = displayOrder;
    }

    @Override
    public int hashCode() {
        return 31 + key;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final SightMessengerIconCategory category = (SightMessengerIconCategory) obj;
        return this.key.equals(category.key);
    }
}

package com.quanefen.sight.dto.game;

import java.io.Serializable;

public class Param implements Serializable {
    public Integer key;
    public String name;

    public Param(final Integer key, final String name) {
        this.key = key;
        this.name = name;
    }

    @Override
    public int hashCode() {
        return 31 + key;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final Param param = (Param) obj;
        return this.key.equals(param.key);
    }
}

package com.quanefen.sight.dto.app;

import java.io.Serializable;

public class SightSkin implements Serializable {
    public int key;
    public String param;
    public String name;

    public SightSkin(final int key, final String param, final String name) {
        this.key = key;
        this.param = param;
        this.name = name;
    }
}

package com.quanefen.sight.dto.app;

import java.io.Serializable;

public class DefineInteger implements Serializable {
    public int key;
    public String name;
    public int value;

    public DefineInteger(final int key, final String name, final int value) {
        this.key = key;
        this.name = name;
        this.value = value;
    }
}

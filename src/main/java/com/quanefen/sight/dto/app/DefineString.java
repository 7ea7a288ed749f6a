package com.quanefen.sight.dto.app;

import java.io.Serializable;

public class DefineString implements Serializable {
    public int key;
    public String name;
    public String value;

    public DefineString(final int key, final String name, final String value) {
        this.key = key;
        this.name = name;
        this.value = value;
    }
}

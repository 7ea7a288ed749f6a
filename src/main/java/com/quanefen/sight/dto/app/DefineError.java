package com.quanefen.sight.dto.app;

import java.io.Serializable;

public class DefineError implements Serializable {
    public int key;
    public String name;
    public int value;
    public String pattern;

    public DefineError(final int key, final String name, final int value, final String pattern) {
        this.key = key;
        this.name = name;
        this.value = value;
        this.pattern = pattern;
    }
}

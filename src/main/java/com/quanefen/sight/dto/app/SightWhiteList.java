package com.quanefen.sight.dto.app;

import java.io.Serializable;

public class SightWhiteList implements Serializable {
    public int key;
    public String pattern;
    public String value;

    public SightWhiteList(final int key, final String pattern, final String value) {
        this.key = key;
        this.pattern = pattern;
        this.value = value;
    }
}

package com.quanefen.sight.dto.app;

import java.io.Serializable;

public class SightAnnounce implements Serializable {
    public int key;
    public String pattern;
    public String message;

    public SightAnnounce(final int key, final String pattern, final String message) {
        this.key = key;
        this.pattern = pattern;
        this.message = message;
    }
}

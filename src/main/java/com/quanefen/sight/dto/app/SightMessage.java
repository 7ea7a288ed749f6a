package com.quanefen.sight.dto.app;

import java.io.Serializable;

public class SightMessage implements Serializable {
    public int key;
    public DefineError error;
    public String tag;
    public String pattern;
    public int message;

    public SightMessage(
            final int key,
            final DefineError error,
            final String tag,
            final String pattern,
            final int message
    ) {
        this.key = key;
        this.error = error;
        this.tag = tag;
        this.pattern = pattern;
        this.message = message;
    }
}

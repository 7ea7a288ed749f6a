package com.quanefen.sight.dto.app;

import java.io.Serializable;

public class ReportCategory implements Serializable {
    public int key;
    public String tag;
    public int order;

    public ReportCategory(final int key, final String tag, final int order) {
        this.key = key;
        this.tag = tag;
        this.order = order;
    }
}

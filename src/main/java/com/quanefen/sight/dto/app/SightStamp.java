package com.quanefen.sight.dto.app;

import java.io.Serializable;

public class SightStamp implements Serializable {
    public int key;
    public String image;
    public int category;
    public int displayOrder;

    public SightStamp(final int key, final String image, final int category, final int displayOrder) {
        this.key = key;
        this.image = image;
        this.category = category;
        this.displayOrder = displayOrder;
    }
}

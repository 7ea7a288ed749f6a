package com.quanefen.sight.dto.app;

import java.io.Serializable;

public class ScheduleCategory implements Serializable {
    public int key;
    public String tag;
    public int displayOrder;
    public String image;

    public ScheduleCategory(final int key, final String tag, final int displayOrder, final String image) {
        this.key = key;
        this.tag = tag;
        this.displayOrder = displayOrder;
        this.image = image;
    }
}

package com.quanefen.sight.dto.app;

import java.io.Serializable;

public class ScheduleAlarm implements Serializable {
    public int key;
    public String tag;
    public int minutes;
    public int sortOrder;
    public boolean selected;

    public ScheduleAlarm(final int key, final String tag, final int minutes, final int sortOrder, final boolean selected) {
        this.key = key;
        this.tag = tag;
        this.minutes = minutes;
        this.sortOrder = sortOrder;
        this.selected = selected;
    }
}

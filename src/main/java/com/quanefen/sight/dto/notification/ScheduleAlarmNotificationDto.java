package com.quanefen.sight.dto.notification;

import java.io.Serializable;

public class ScheduleAlarmNotificationDto implements Serializable {
    public String title;
    public long startTime;
    public long endTime;
    public int iconImage;
    public String sound;

    public ScheduleAlarmNotificationDto(String title, long startTime, long endTime, int iconImage, String sound) {
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.iconImage = iconImage;
        this.sound = sound;
    }
}

package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScheduleNotificationDto implements Serializable {
    @SerializedName("schedule")
    public Schedule schedule;

    public ScheduleNotificationDto(Schedule schedule) {
        this.schedule = schedule;
    }

    public static class Schedule implements Serializable {
        @SerializedName("pushStatus")
        public Boolean pushStatus;

        public Schedule(Boolean pushStatus) {
            this.pushStatus = pushStatus;
        }
    }
}

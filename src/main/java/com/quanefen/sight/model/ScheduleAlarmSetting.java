/*
 * Holds one schedule alarm: the schedule's sid, its fire time as a long and an integer alarm key,
 * with fixed Gson field names for JSON.
 */
package com.quanefen.sight.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScheduleAlarmSetting implements Serializable {
    @SerializedName("sid")
    public String sid;

    @SerializedName("fireDateTime")
    public long fireDateTime;

    @SerializedName("alarmKey")
    public int alarmKey;

    public ScheduleAlarmSetting(String sid, long fireDateTime, int alarmKey) {
        this.sid = sid;
        this.fireDateTime = fireDateTime;
        this.alarmKey = alarmKey;
    }
}

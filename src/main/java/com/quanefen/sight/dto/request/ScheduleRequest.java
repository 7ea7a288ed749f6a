package com.quanefen.sight.dto.request;

import com.quanefen.sight.dto.ScheduleDto;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScheduleRequest {

    public static class CreateSchedules {
        @SerializedName("title")
        public final String title;

        @SerializedName("category")
        public final Integer category;

        @SerializedName("comment")
        public final String comment;

        @SerializedName("members")
        public final List<String> members;

        @SerializedName("schedules")
        public final List<ScheduleDto.RepeatSchedule> schedules;

        @SerializedName("rule")
        public final ScheduleDto.RepeatRule rule;

        @SerializedName("room")
        public final ScheduleDto.ShareRoom room;

        public CreateSchedules(String title, Integer category, String comment, List<String> members,
                               List<ScheduleDto.RepeatSchedule> schedules, ScheduleDto.RepeatRule rule,
                               ScheduleDto.ShareRoom room) {
            this.title = title;
            this.category = category;
            this.comment = comment;
            this.members = members;
            this.schedules = schedules;
            this.rule = rule;
            this.room = room;
        }
    }

    public static class EditSchedules {
        @SerializedName("sid")
        public final String sid;

        @SerializedName("title")
        public final String title;

        @SerializedName("category")
        public final Integer category;

        @SerializedName("comment")
        public final String comment;

        @SerializedName("members")
        public final List<String> members;

        @SerializedName("independence")
        public final Boolean independence;

        @SerializedName("individual")
        public final Boolean individual;

        @SerializedName("schedules")
        public final List<ScheduleDto.RepeatSchedule> schedules;

        @SerializedName("rule")
        public final ScheduleDto.RepeatRule rule;

        @SerializedName("room")
        public final ScheduleDto.ShareRoom room;

        public EditSchedules(String sid, String title, Integer category, String comment, List<String> members,
                             Boolean independence, Boolean individual, List<ScheduleDto.RepeatSchedule> schedules,
                             ScheduleDto.RepeatRule rule, ScheduleDto.ShareRoom room) {
            this.sid = sid;
            this.title = title;
            this.category = category;
            this.comment = comment;
            this.members = members;
            this.independence = independence;
            this.individual = individual;
            this.schedules = schedules;
            this.rule = rule;
            this.room = room;
        }
    }

    public static class CloseSchedules {
        @SerializedName("sids")
        public final List<String> sids;

        @SerializedName("closed")
        public final Boolean closed;

        public CloseSchedules(List<String> sids, Boolean closed) {
            this.sids = sids;
            this.closed = closed;
        }
    }

    public static class CancelSchedules {
        @SerializedName("sids")
        public final List<String> sids;

        public CancelSchedules(List<String> sids) {
            this.sids = sids;
        }
    }

    public static class UpdateSchedulesEntry {
        @SerializedName("schedules")
        public final List<ScheduleDto.JoinInfo> schedules;

        public UpdateSchedulesEntry(List<ScheduleDto.JoinInfo> schedules) {
            this.schedules = schedules;
        }
    }

    public static class SetPushNotification {
        @SerializedName("pushStatus")
        public final Boolean pushStatus;

        public SetPushNotification(Boolean pushStatus) {
            this.pushStatus = pushStatus;
        }
    }
}

package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ScheduleListDto implements Serializable {
    @SerializedName("responseTime")
    public Long responseTime;

    @SerializedName("schedules")
    public List<Schedule> schedules;

    public ScheduleListDto(Long responseTime, List<Schedule> schedules) {
        this.responseTime = responseTime;
        this.schedules = schedules;
    }

    public static class Schedule implements Serializable {
        @SerializedName("sid")
        public String sid;

        @SerializedName("cid")
        public String cid;

        @SerializedName("title")
        public String title;

        @SerializedName("startTime")
        public Long startTime;

        @SerializedName("endTime")
        public Long endTime;

        @SerializedName("category")
        public Integer category;

        @SerializedName("comment")
        public String comment;

        @SerializedName("rid")
        public String rid;

        @SerializedName("closed")
        public Boolean closed;

        @SerializedName("canceled")
        public Boolean canceled;

        @SerializedName("updatedAt")
        public Long updatedAt;

        @SerializedName("modifiedAt")
        public Long modifiedAt;

        @SerializedName("deletedAt")
        public Long deletedAt;

        @SerializedName("censoredAt")
        public Long censoredAt;

        @SerializedName("titleCensoredAt")
        public Long titleCensoredAt;

        @SerializedName("commentCensoredAt")
        public Long commentCensoredAt;

        @SerializedName("character")
        public JoinInfo character;

        @SerializedName("joinStatus")
        public JoinStatus joinStatus;

        @SerializedName("repetition")
        public Boolean repetition;

        public Long lastViewed;

        public Schedule(String sid, String cid, String title, Long startTime, Long endTime, Integer category,
                        String comment, String rid, Boolean closed, Boolean canceled, Long updatedAt,
                        Long modifiedAt, Long deletedAt, Long censoredAt, Long titleCensoredAt,
                        Long commentCensoredAt, JoinInfo character, JoinStatus joinStatus, Boolean repetition,
                        Long lastViewed) {
            this.sid = sid;
            this.cid = cid;
            this.title = title;
            this.startTime = startTime;
            this.endTime = endTime;
            this.category = category;
            this.comment = comment;
            this.rid = rid;
            this.closed = closed;
            this.canceled = canceled;
            this.updatedAt = updatedAt;
            this.modifiedAt = modifiedAt;
            this.deletedAt = deletedAt;
            this.censoredAt = censoredAt;
            this.titleCensoredAt = titleCensoredAt;
            this.commentCensoredAt = commentCensoredAt;
            this.character = character;
            this.joinStatus = joinStatus;
            this.repetition = repetition;
            this.lastViewed = lastViewed;
        }
    }

    public static class JoinInfo implements Serializable {
        @SerializedName("join")
        public Integer join;

        @SerializedName("role")
        public String role;

        public JoinInfo(Integer join, String role) {
            this.join = join;
            this.role = role;
        }
    }

    public static class JoinStatus implements Serializable {
        @SerializedName("yes")
        public Integer yes;

        @SerializedName("no")
        public Integer no;

        @SerializedName("unanswered")
        public Integer unanswered;

        public JoinStatus(Integer yes, Integer no, Integer unanswered) {
            this.yes = yes;
            this.no = no;
            this.unanswered = unanswered;
        }

        public int getMemberCount() {
            return yes + no + unanswered;
        }
    }
}

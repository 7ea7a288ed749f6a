package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScheduleDto implements Serializable {
    @SerializedName("updatedAt")
    public Long updatedAt;

    @SerializedName("schedule")
    public Schedule schedule;

    @SerializedName("repetition")
    public List<Repetition> repetition;

    public ScheduleDto(Long updatedAt, Schedule schedule, List<Repetition> repetition) {
        this.updatedAt = updatedAt;
        this.schedule = schedule;
        this.repetition = repetition;
    }

    public static class Schedule implements Serializable, Cloneable {
        @SerializedName("sid")
        public String sid;

        @SerializedName("parentSid")
        public String parentSid;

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

        @SerializedName("rid")
        public String rid;

        @SerializedName("comment")
        public String comment;

        @SerializedName("closed")
        public Boolean closed;

        @SerializedName("canceled")
        public Boolean canceled;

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

        @SerializedName("pushStatus")
        public Boolean pushStatus;

        @SerializedName("characters")
        public List<ScheduleMember> characters;

        @SerializedName("repeatInfo")
        public Repetition repeatInfo;

        public Long lastViewed;

        public Schedule(String sid, String parentSid, String cid, String title, Long startTime, Long endTime,
                        Integer category, String rid, String comment, Boolean closed, Boolean canceled,
                        Long modifiedAt, Long deletedAt, Long censoredAt, Long titleCensoredAt,
                        Long commentCensoredAt, Boolean pushStatus, List<ScheduleMember> characters,
                        Repetition repeatInfo, Long lastViewed) {
            this.sid = sid;
            this.parentSid = parentSid;
            this.cid = cid;
            this.title = title;
            this.startTime = startTime;
            this.endTime = endTime;
            this.category = category;
            this.rid = rid;
            this.comment = comment;
            this.closed = closed;
            this.canceled = canceled;
            this.modifiedAt = modifiedAt;
            this.deletedAt = deletedAt;
            this.censoredAt = censoredAt;
            this.titleCensoredAt = titleCensoredAt;
            this.commentCensoredAt = commentCensoredAt;
            this.pushStatus = pushStatus;
            this.characters = characters;
            this.repeatInfo = repeatInfo;
            this.lastViewed = lastViewed;
        }

        @Override
        public Schedule clone() {
            try {
                return (Schedule) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static class ScheduleMember implements Serializable {
        @SerializedName("cid")
        public String cid;

        @SerializedName("join")
        public Integer join;

        @SerializedName("comment")
        public String comment;

        @SerializedName("role")
        public String role;

        public ScheduleMember(String cid, Integer join, String comment, String role) {
            this.cid = cid;
            this.join = join;
            this.comment = comment;
            this.role = role;
        }
    }

    public static class Repetition implements Serializable {
        @SerializedName("parentSid")
        public String parentSid;

        @SerializedName("schedules")
        public List<RepeatSchedule> schedules;

        @SerializedName("rule")
        public RepeatRule rule;

        public Repetition(String parentSid, List<RepeatSchedule> schedules, RepeatRule rule) {
            this.parentSid = parentSid;
            this.schedules = schedules;
            this.rule = rule;
        }
    }

    public static class RepeatSchedule implements Serializable {
        @SerializedName("sid")
        public String sid;

        @SerializedName("startTime")
        public Long startTime;

        @SerializedName("endTime")
        public Long endTime;

        @SerializedName("closed")
        public Boolean closed;

        @SerializedName("canceled")
        public Boolean canceled;

        @SerializedName("joinInfo")
        public JoinInfo joinInfo;

        public RepeatSchedule(String sid, long startTime, long endTime, Boolean closed, Boolean canceled, JoinInfo joinInfo) {
            this.sid = sid;
            this.startTime = startTime;
            this.endTime = endTime;
            this.closed = closed;
            this.canceled = canceled;
            this.joinInfo = joinInfo;
        }

        public RepeatSchedule(String sid, long startTime, long endTime, JoinInfo joinInfo) {
            this(sid, startTime, endTime, false, false, joinInfo);
        }

        public RepeatSchedule(long startTime, long endTime, JoinInfo joinInfo) {
            this(null, startTime, endTime, joinInfo);
        }
    }

    public static class RepeatRule implements Serializable {
        @SerializedName("loop")
        public Integer loop;

        @SerializedName("cycle")
        public Integer cycle;

        @SerializedName("week")
        public List<Integer> week;

        @SerializedName("month")
        public Integer month;

        @SerializedName("timezone")
        public String timezone;

        public RepeatRule(Integer loop, Integer cycle, List<Integer> week, Integer month, String timezone) {
            this.loop = loop;
            this.cycle = cycle;
            this.week = week;
            this.month = month;
            this.timezone = timezone;
        }

        public RepeatRule(RepeatRule rule) {
            this(rule.loop, rule.cycle, new ArrayList<>(rule.week), rule.month, rule.timezone);
        }
    }

    public static class JoinInfo implements Serializable {
        @SerializedName("sid")
        public String sid;

        @SerializedName("join")
        public Integer join;

        @SerializedName("role")
        public String role;

        @SerializedName("comment")
        public String comment;

        public JoinInfo(Integer join, String role, String comment) {
            this.join = join;
            this.role = role;
            this.comment = comment;
        }
    }

    public static class ShareRoom implements Serializable {
        @SerializedName("type")
        public String type;

        @SerializedName("name")
        public String name;

        @SerializedName("icon")
        public ChatRoomDto.ChatRoomIcon icon;

        @SerializedName("background")
        public Integer background;

        @SerializedName("rid")
        public String rid;

        public ShareRoom(String type, String name, ChatRoomDto.ChatRoomIcon icon, Integer background) {
            this.type = type;
            this.name = name;
            this.icon = icon;
            this.background = background;
        }

        public ShareRoom(String rid) {
            this.rid = rid;
        }
    }

    public static class ScheduleEntry implements Serializable {
        @SerializedName("sid")
        public String sid;

        @SerializedName("character")
        public JoinInfo character;

        public ScheduleEntry(String sid, JoinInfo character) {
            this.sid = sid;
            this.character = character;
        }
    }

    public static class SchedulesEntryDto implements Serializable {
        @SerializedName("schedules")
        public List<ScheduleEntry> schedules;

        public SchedulesEntryDto(List<ScheduleEntry> schedules) {
            this.schedules = schedules;
        }
    }

    public static class CanceledInfo implements Serializable {
        @SerializedName("sid")
        public String sid;

        public CanceledInfo(String sid) {
            this.sid = sid;
        }
    }

    public static class CancelResult implements Serializable {
        @SerializedName("parentSid")
        public String parentSid;

        @SerializedName("schedules")
        public List<CanceledInfo> schedules;

        public CancelResult(String parentSid, List<CanceledInfo> schedules) {
            this.parentSid = parentSid;
            this.schedules = schedules;
        }
    }

    public static class ClosedInfo implements Serializable {
        @SerializedName("sid")
        public String sid;

        @SerializedName("closed")
        public Boolean closed;

        public ClosedInfo(String sid, Boolean closed) {
            this.sid = sid;
            this.closed = closed;
        }
    }

    public static class CloseResult implements Serializable {
        @SerializedName("schedules")
        public List<ClosedInfo> schedules;

        public CloseResult(List<ClosedInfo> schedules) {
            this.schedules = schedules;
        }
    }
}

package com.quanefen.sight.dto.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanefen.sight.dto.ScheduleDto;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSettingsIntentDto implements Parcelable {
    public boolean isEdit;
    public boolean isIndependent;
    public ScheduleDto.Schedule schedule;
    public List<ScheduleDto.RepeatSchedule> repeatSchedules = new ArrayList<>();
    public ScheduleDto.RepeatRule repeatRule;
    public String parentSid;
    public String scheduleId;
    public String chatRoomId;
    public List<String> participantIds;

    public ScheduleSettingsIntentDto() {
    }

    @SuppressWarnings("unchecked")
    protected ScheduleSettingsIntentDto(Parcel in) {
        ClassLoader classLoader = getClass().getClassLoader();
        isEdit = in.readByte() != 0;
        isIndependent = in.readByte() != 0;
        schedule = (ScheduleDto.Schedule) in.readValue(classLoader);
        repeatSchedules = (List<ScheduleDto.RepeatSchedule>) in.readValue(classLoader);
        repeatRule = (ScheduleDto.RepeatRule) in.readValue(classLoader);
        parentSid = in.readString();
        scheduleId = in.readString();
        chatRoomId = in.readString();
        participantIds = (List<String>) in.readValue(classLoader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isEdit ? 1 : 0));
        dest.writeByte((byte) (isIndependent ? 1 : 0));
        dest.writeValue(schedule);
        dest.writeValue(repeatSchedules);
        dest.writeValue(repeatRule);
        dest.writeString(parentSid);
        dest.writeString(scheduleId);
        dest.writeString(chatRoomId);
        dest.writeValue(participantIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScheduleSettingsIntentDto> CREATOR = new Creator<ScheduleSettingsIntentDto>() {
        @Override
        public ScheduleSettingsIntentDto createFromParcel(Parcel in) {
            return new ScheduleSettingsIntentDto(in);
        }

        @Override
        public ScheduleSettingsIntentDto[] newArray(int size) {
            return new ScheduleSettingsIntentDto[size];
        }
    };
}

package com.quanefen.sight.dto.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanefen.sight.dto.ScheduleDto;

import java.util.Date;
import java.util.List;

public class ScheduleRepeatSettingsIntentDto implements Parcelable {
    public boolean isEdit;
    public String parentSid;
    public List<ScheduleDto.RepeatSchedule> repeatSchedules;
    public ScheduleDto.RepeatRule repeatRule;
    public Date startTime;
    public Date endTime;
    public ScheduleDto.Repetition repeatInfo;

    public ScheduleRepeatSettingsIntentDto() {
    }

    @SuppressWarnings("unchecked")
    protected ScheduleRepeatSettingsIntentDto(Parcel in) {
        ClassLoader classLoader = getClass().getClassLoader();
        isEdit = in.readByte() != 0;
        parentSid = in.readString();
        repeatSchedules = (List<ScheduleDto.RepeatSchedule>) in.readValue(classLoader);
        repeatRule = (ScheduleDto.RepeatRule) in.readValue(classLoader);
        startTime = (Date) in.readValue(classLoader);
        endTime = (Date) in.readValue(classLoader);
        repeatInfo = (ScheduleDto.Repetition) in.readValue(classLoader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isEdit ? 1 : 0));
        dest.writeString(parentSid);
        dest.writeValue(repeatSchedules);
        dest.writeValue(repeatRule);
        dest.writeValue(startTime);
        dest.writeValue(endTime);
        dest.writeValue(repeatInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScheduleRepeatSettingsIntentDto> CREATOR = new Creator<ScheduleRepeatSettingsIntentDto>() {
        @Override
        public ScheduleRepeatSettingsIntentDto createFromParcel(Parcel in) {
            return new ScheduleRepeatSettingsIntentDto(in);
        }

        @Override
        public ScheduleRepeatSettingsIntentDto[] newArray(int size) {
            return new ScheduleRepeatSettingsIntentDto[size];
        }
    };
}

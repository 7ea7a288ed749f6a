package com.quanefen.sight.dto.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.model.ScheduleShareOptionSelectModel;

import java.util.Date;
import java.util.List;

public class ScheduleResponseIntentDto implements Parcelable {
    public String sid;
    public String parentSid;
    public String name;
    public Date startTime;
    public Date endTime;
    public Integer category;
    public String detail;
    public List<String> invitedMemberIds;
    public ScheduleShareOptionSelectModel.ShareOptionParams shareOptionParams;
    public ScheduleDto.JoinInfo myJoinInfo;
    public ScheduleDto.Repetition repeatInfo;
    public boolean isChangedToShare;
    public boolean isTimeChanged;
    public Boolean isIndependent;
    public Boolean isIndividual;
    public boolean fromGroupResponseActivity;

    public ScheduleResponseIntentDto() {
    }

    @SuppressWarnings("unchecked")
    protected ScheduleResponseIntentDto(Parcel in) {
        ClassLoader classLoader = getClass().getClassLoader();
        sid = in.readString();
        parentSid = in.readString();
        name = in.readString();
        startTime = (Date) in.readValue(classLoader);
        endTime = (Date) in.readValue(classLoader);
        category = (Integer) in.readValue(classLoader);
        detail = in.readString();
        invitedMemberIds = (List<String>) in.readValue(classLoader);
        shareOptionParams = (ScheduleShareOptionSelectModel.ShareOptionParams) in.readValue(classLoader);
        myJoinInfo = (ScheduleDto.JoinInfo) in.readValue(classLoader);
        repeatInfo = (ScheduleDto.Repetition) in.readValue(classLoader);
        isChangedToShare = in.readByte() != 0;
        isTimeChanged = in.readByte() != 0;
        isIndependent = (Boolean) in.readValue(classLoader);
        isIndividual = (Boolean) in.readValue(classLoader);
        fromGroupResponseActivity = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sid);
        dest.writeString(parentSid);
        dest.writeString(name);
        dest.writeValue(startTime);
        dest.writeValue(endTime);
        dest.writeValue(category);
        dest.writeString(detail);
        dest.writeValue(invitedMemberIds);
        dest.writeValue(shareOptionParams);
        dest.writeValue(myJoinInfo);
        dest.writeValue(repeatInfo);
        dest.writeByte((byte) (isChangedToShare ? 1 : 0));
        dest.writeByte((byte) (isTimeChanged ? 1 : 0));
        dest.writeValue(isIndependent);
        dest.writeValue(isIndividual);
        dest.writeByte((byte) (fromGroupResponseActivity ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScheduleResponseIntentDto> CREATOR = new Creator<ScheduleResponseIntentDto>() {
        @Override
        public ScheduleResponseIntentDto createFromParcel(Parcel in) {
            return new ScheduleResponseIntentDto(in);
        }

        @Override
        public ScheduleResponseIntentDto[] newArray(int size) {
            return new ScheduleResponseIntentDto[size];
        }
    };
}

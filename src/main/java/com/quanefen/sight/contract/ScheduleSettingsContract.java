package com.quanefen.sight.contract;

import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.model.ScheduleShareOptionSelectModel;

import java.util.List;

public interface ScheduleSettingsContract {
    interface View extends BaseContract.View {
        void setSchedule(ScheduleDto.Schedule schedule);

        void setCurrentShareRoom(ChatRoomDto.ChatRoom chatRoom);

        void setShareRoomAndMembers();

        void startScheduleDetailActivity(String scheduleId);

        void returnToScheduleDetailsActivity();
    }

    interface UserActions extends BaseContract.UserActions {
        void prepare(String scheduleId);

        void getShareRoom(String chatRoomId);

        void editSchedules(String chatRoomId, String scheduleId,
                           String title, int applyNum,
                           String destination, List<String> invitees,
                           ScheduleDto.Repetition repetition,
                           ScheduleShareOptionSelectModel.ShareOptionParams shareOptions,
                           boolean announceOnWkt, boolean announceCoeurl);

        void createSchedules(String title, int applyNum,
                             String destination, List<String> invitees,
                             ScheduleDto.Repetition repetition,
                             ScheduleShareOptionSelectModel.ShareOptionParams shareOptions);
    }
}

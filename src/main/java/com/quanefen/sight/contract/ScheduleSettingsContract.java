/*
 * Declares the schedule settings contract. UserActions is prepared with a schedule id, fetches a
 * share room by chat room id, and either edits or creates schedules. View receives the schedule
 * and the share room, sets the share room and members, and moves to, or back to, the schedule
 * detail screen.
 */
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

        /**
         * Editing also takes a parent schedule id and the schedule's own id, plus the independence
         * and individual flags, none of which createSchedules takes.
         */
        void editSchedules(String parentSid, String sid,
                           String title, int category,
                           String comment, List<String> invitedMemberIds,
                           ScheduleDto.Repetition repeatInfo,
                           ScheduleShareOptionSelectModel.ShareOptionParams shareOptionParams,
                           boolean independence, boolean individual);

        void createSchedules(String name, int category,
                             String detail, List<String> invitedMemberIds,
                             ScheduleDto.Repetition repeatInfo,
                             ScheduleShareOptionSelectModel.ShareOptionParams shareOptionParams);
    }
}

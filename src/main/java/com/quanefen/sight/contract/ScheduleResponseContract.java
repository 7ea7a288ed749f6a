/*
 * Declares the schedule response contract. UserActions is prepared with a list of ids, updates a
 * schedule's entry with join info, toggles block status, and creates or edits schedules. View
 * shows the invited members and moves to, or back to, the schedule detail screen.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.model.ScheduleShareOptionSelectModel;

import java.util.List;

public interface ScheduleResponseContract {
    interface View extends BaseContract.View {
        void showInvitedMembers(List<AddressBookDto.Character> participants);

        void startScheduleDetailActivity(String scheduleId);

        void returnToScheduleDetailActivity();
    }

    interface UserActions extends BaseContract.UserActions {
        void prepare(List<String> ids);

        void updateSchedulesEntry(final String scheduleId, final List<ScheduleDto.JoinInfo> joinInfos);

        void toggleBlockStatus(AddressBookDto.Character character);

        /**
         * Takes the chat room, type, title, apply count, destination, invitees, repetition and
         * share options, plus two Boolean announce flags that may be null.
         */
        void createOrEditSchedules(
                String chatRoomId, String scheduleTypeId, String title,
                int applyNum, String destination,
                List<String> invitees, ScheduleDto.Repetition repetition,
                ScheduleShareOptionSelectModel.ShareOptionParams shareOptions,
                Boolean useAnnounceOnWkt, Boolean useAnnounceCoeurl);
    }
}

/*
 * Declares the schedule member list contract, with both sides also extending FavoriteContract.
 * UserActions loads a schedule by id, toggles a character's block status and creates a talk room.
 * View shows or updates the ScheduleMemberListModel with relation status strings, and opens a talk
 * room.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.model.ScheduleMemberListModel;

import java.util.List;

public interface ScheduleMemberListContract {
    interface View extends BaseContract.View, FavoriteContract.View {
        void showMembers(final ScheduleMemberListModel participants, List<String> relationStatusItems);

        void updateMembers(final ScheduleMemberListModel participants, List<String> relationStatusItems);

        void startTalkRoomActivity(final String chatRoomId);
    }

    interface UserActions extends BaseContract.UserActions, FavoriteContract.UserActions {
        void loadSchedule(String scheduleId);

        void toggleBlockStatus(AddressBookDto.Character character);

        void createTalkRoom(AddressBookDto.Character character);
    }
}

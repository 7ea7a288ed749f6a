/*
 * Declares the schedule detail contract, with both nested interfaces also extending their
 * FavoriteContract counterparts. UserActions loads a schedule by id, fresh or from the cache. It
 * also manages the alarm setting, badges and push notifications, deletes, cancels or closes
 * schedules, and handles blocking and talk rooms. View shows the schedule, its members and chat
 * room, shows alarm dialogs for a cancellation or a time change, and navigates back or to a talk
 * room.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.app.ScheduleAlarm;
import com.quanefen.sight.model.ScheduleAlarmSetting;

import java.util.List;
import java.util.Map;

public interface ScheduleDetailContract {
    interface View extends BaseContract.View, FavoriteContract.View {
        void showSchedule(ScheduleDto.Schedule schedule);

        void showMembers(List<AddressBookDto.Character> participants);

        void showChatRoom(ChatRoomDto.ChatRoom chatRoom, AddressBookDto.Character relatedChatRoomCharacter);

        void updatePushNotification(boolean visible);

        void updateAlarmSettingDisplay();

        void returnToScheduleListActivity(boolean animate);

        void updateScheduleOnPush(Map<String, String> extras);

        void setAlarmCanceledDialogByScheduleCanceled(ScheduleDto.Schedule schedule);

        void setAlarmCanceledDialogByTimeChanged(ScheduleDto.Schedule schedule);

        void setAlarmChangedDialogByTimeChanged(ScheduleDto.Schedule schedule);

        void startTalkRoomActivity(String chatRoomId);

        void handleError();
    }

    interface UserActions extends BaseContract.UserActions, FavoriteContract.UserActions {
        /**
         * The only action here that returns a value: the ScheduleAlarmSetting for the given
         * schedule id.
         */
        ScheduleAlarmSetting getCurrentScheduleAlarmSetting(String scheduleId);

        void setScheduleAlarmSetting(ScheduleDto.Schedule schedule, ScheduleAlarm alarm);

        void updateMembers();

        void loadSchedule(final String scheduleId);

        void loadUpdatedSchedule(final String scheduleId);

        void loadUpdatedScheduleFromCache(final String scheduleId);

        void updateNotificationBadge(String scheduleId);

        void setPushNotification(String targetId, boolean isRemoveBadge);

        void updateScheduleOnPush(String chatRoomId);

        void deleteSchedule(String scheduleId);

        void cancelSchedules(String scheduleId, String type, List<String> reason);

        /**
         * Takes the same arguments as cancelSchedules, plus a Boolean isNotify flag.
         */
        void closeSchedules(String scheduleId, String type, List<String> reason, Boolean isNotify);

        void toggleBlockStatus(AddressBookDto.Character character);

        void createTalkRoom(AddressBookDto.Character character);
    }
}

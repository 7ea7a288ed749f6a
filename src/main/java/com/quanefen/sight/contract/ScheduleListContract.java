/*
 * Declares the schedule list contract. UserActions starts and stops polling, and loads schedules
 * by month, by date and from history. It also handles push-driven updates, cancels, deletes and
 * removes schedules, and refreshes the address book and notification badges. View shows schedules
 * as a list or as a calendar, marks event days as CalendarDay values and adds alarm dialogs per
 * chat room.
 */
package com.quanefen.sight.contract;

import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.model.ScheduleListModel;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public interface ScheduleListContract {
    interface View extends BaseContract.View {
        void showNetworkStatus(int statusCode);

        void setCharacters(List<AddressBookDto.Character> characters);

        void showListSchedules(ScheduleListModel schedules);

        void updateScheduleListOnPush(Map<String, String> extra);

        void showCalendarSchedules(ScheduleListModel schedules);

        /**
         * Takes a HashSet, so each CalendarDay appears at most once.
         */
        void showCalendarEvents(HashSet<CalendarDay> dates);

        void enableLoadScheduleHistory(boolean enable);

        void addAlarmCanceledDialogByScheduleCanceled(final String chatRoomId, final String statusText);

        void addAlarmCanceledDialogByTimeChanged(final String chatRoomId, final String statusText);

        void addAlarmChangedDialogByTimeChanged(final String chatRoomId, final String statusText);

    }

    interface UserActions extends BaseContract.UserActions {
        void refreshAddressBook();

        void startPolling();

        void stopPolling();

        void prepare();

        void showSchedulesByDate(final int year, final int monthOfYear, final int dayOfMonth);

        /**
         * previousMonth is a boxed Integer, unlike year and month, so it can be passed as null.
         */
        void loadSchedulesByMonth(final int year, final int month, final Integer previousMonth);

        void loadCharacter(String characterId);

        void cancelSchedule(String scheduleId);

        void toggleBlockStatus(AddressBookDto.Character character);

        void loadNotificationBadgeList();

        void updateScheduleListOnPush();

        void updateScheduleOnPushForStartTimeChanged(String chatRoomId);

        void removeScheduleFromList(String id);

        void onScheduleUpdated(String scheduleId);

        void deleteSchedule(String scheduleId);

        void loadScheduleHistory();
    }
}

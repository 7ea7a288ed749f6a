/*
 * Drives the schedule create and edit screen: it builds request parameters from the view's inputs,
 * sends them through ApiProvider, writes results to the local database and tells the view what to
 * show next. prepare picks the entry path: with a sid it loads that schedule from the server, cuts
 * it down to one occurrence and hands it to the view, then loads the address book; with no sid it
 * loads only the address book. createSchedules and editSchedules share one shape: the owner goes
 * first in the member list, a repeat rule is chosen by cycle, an overlay is shown while the
 * request runs, and an error dialog can either rebuild or resend the request. Every view callback
 * goes to the view given to the constructor.
 */
package com.quanefen.sight.presenter;

import android.content.Context;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.common.util.AlarmUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.ScheduleSettingsContract;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.db.methods.ChatRoomMethods;
import com.quanefen.sight.db.methods.ScheduleAlarmSettingMethods;
import com.quanefen.sight.db.methods.ScheduleMethods;
import com.quanefen.sight.db.methods.UpdateMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.model.ScheduleAlarmSetting;
import com.quanefen.sight.model.ScheduleShareOptionSelectModel;
import com.quanefen.sight.view.util.ErrorUtil;
import com.quanefen.sight.view.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class ScheduleSettingsPresenter implements ScheduleSettingsContract.UserActions {
    /**
     * Read only by registerAlarm, which passes it to AlarmUtil.updateAlarm.
     */
    private final Context context;
    private final ScheduleSettingsContract.View scheduleSettingsView;

    public ScheduleSettingsPresenter(Context context, ScheduleSettingsContract.View scheduleSettingsView) {
        this.context = context;
        this.scheduleSettingsView = scheduleSettingsView;
    }

    @Override
    public void createSchedules(
            final String name,
            final int category,
            final String detail,
            final List<String> invitedMemberIds,
            final ScheduleDto.Repetition repeatInfo,
            final ScheduleShareOptionSelectModel.ShareOptionParams shareOptionParams) {
        // メンバー確定
        List<String> memberIds = new ArrayList<>();
        // The creator's own character id is inserted at index 0 ahead of the invited ids, so
        // invited [a, b] becomes [me, a, b]; invitedMemberIds itself is not changed, which keeps
        // retries working from the original input.
        memberIds.addAll(invitedMemberIds);
        final String myCharacterId = SightApplication.getInstance().getMyCharacterId();
        memberIds.add(0, myCharacterId);
        // ルール確定
        ScheduleDto.RepeatRule rule = null;
        // Only the fields that matter for the cycle are sent: cycles 0 and 1 send an empty week
        // list and month 0, cycle 2 keeps the week list, cycle 3 keeps the month, and any other
        // cycle leaves rule null. Unlike editSchedules, the rule is built whatever the loop count.
        switch (repeatInfo.rule.cycle) {
            case 0:
            case 1:
                rule = new ScheduleDto.RepeatRule(repeatInfo.rule.loop, repeatInfo.rule.cycle, new ArrayList(), 0, repeatInfo.rule.timezone);
                break;
            case 2:
                rule = new ScheduleDto.RepeatRule(repeatInfo.rule.loop, repeatInfo.rule.cycle, repeatInfo.rule.week, 0, repeatInfo.rule.timezone);
                break;
            case 3:
                rule = new ScheduleDto.RepeatRule(
                        repeatInfo.rule.loop, repeatInfo.rule.cycle, new ArrayList(), repeatInfo.rule.month, repeatInfo.rule.timezone);
                break;
        }
        // POST作成
        final Observable<Response<ScheduleDto>> observable = ApiProvider.postSchedules(
                name, category, detail, memberIds, repeatInfo.schedules, rule, null);
        // POST執行
        new Object() {
            // run is a named method on an anonymous object so that onRecycle can call it again
            // with the same observable, while onRetry calls createSchedules to build a fresh
            // request. postSchedules gets null as its last argument, so no share room is sent on
            // create and shareOptionParams is only carried along for retries.
            void run(final Observable<Response<ScheduleDto>> observable) {
                // The overlay stays up until onError or onCompleted hides it.
                scheduleSettingsView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<ScheduleDto>() {
                    @Override
                    public void onNext(ScheduleDto scheduleDto) {
                        // A response without a schedule is skipped: nothing is saved, no alarm is
                        // set and no screen opens, though onCompleted still hides the overlay.
                        if (scheduleDto != null && scheduleDto.schedule != null) {
                            ScheduleMethods.saveSchedule(scheduleDto);
                            registerAlarm(scheduleDto.schedule);
                            // The detail screen is opened from onNext, after saving and alarm
                            // setup, and before onCompleted hides the overlay.
                            scheduleSettingsView.startScheduleDetailActivity(scheduleDto.schedule.sid);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onError ends the stream without onCompleted, so the overlay has to be
                        // hidden here as well.
                        scheduleSettingsView.hideOverlay();
                        scheduleSettingsView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                // Rebuilds the member list, the rule and the observable from the
                                // original arguments.
                                createSchedules(name, category, detail, invitedMemberIds, repeatInfo, shareOptionParams);
                            }

                            @Override
                            public void onRecycle() {
                                // Resubscribes to the observable already built for this attempt
                                // instead of rebuilding the parameters.
                                run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }

                    @Override
                    public void onCompleted() {
                        scheduleSettingsView.hideOverlay();
                    }
                });
            }
        }.run(observable);
    }

    /**
     * Sets an alarm only for schedules the user owns, using the lead setting stored under
     * alarm_setting_owner_schedule.
     */
    private void registerAlarm(ScheduleDto.Schedule schedule) {
        // 通知設定登録
        int alarmSetting = SettingUtil.getScheduleAlarmSetting("alarm_setting_owner_schedule");
        long alarmFireAt = ScheduleUtil.calcAlarmFireAt(schedule.startTime, alarmSetting);
        // If the computed fire time is not later than the current time, nothing is stored and
        // AlarmUtil.updateAlarm is not called, so a schedule whose alarm time has passed gets no
        // alarm.
        if (alarmFireAt > Calendar.getInstance().getTimeInMillis()) {
            ScheduleAlarmSetting scheduleAlarmSetting = new ScheduleAlarmSetting(schedule.sid, alarmFireAt, alarmSetting);
            // The setting is stored before updateAlarm runs, and updateAlarm receives only the
            // context, not this schedule.
            ScheduleAlarmSettingMethods.saveScheduleAlarmSetting(scheduleAlarmSetting);
            AlarmUtil.updateAlarm(context);
        }
    }

    @Override
    public void editSchedules(
            final String parentSid,
            final String sid,
            final String title,
            final int category,
            final String comment,
            final List<String> invitedMemberIds,
            final ScheduleDto.Repetition repeatInfo,
            final ScheduleShareOptionSelectModel.ShareOptionParams shareOptionParams,
            final boolean independence,
            final boolean individual) {
        // メンバー確定
        List<String> memberIds = new ArrayList<>();
        memberIds.addAll(invitedMemberIds);
        final String myCharacterId = SightApplication.getInstance().getMyCharacterId();
        // The owner goes first, as in createSchedules.
        memberIds.add(0, myCharacterId);
        ScheduleDto.ShareRoom shareRoom = null;
        if (shareOptionParams != null) {
            // The share room depends on the option type: types 4 and 5 request a new room built
            // from newChatRoomSettings, type 6 reuses the current room by its rid, and any other
            // type, a missing settings object or null shareOptionParams sends a null share room.
            switch (shareOptionParams.type) {
                case 4:
                case 5:
                    if (shareOptionParams.newChatRoomSettings != null) {
                        // Counted on invitedMemberIds, which excludes the owner: exactly one
                        // invited member gives a "tell" room, zero or two or more give "party".
                        final String type = invitedMemberIds.size() == 1 ? "tell" : "party";
                        shareRoom = new ScheduleDto.ShareRoom(
                                type,
                                shareOptionParams.newChatRoomSettings.name,
                                shareOptionParams.newChatRoomSettings.icon,
                                shareOptionParams.newChatRoomSettings.background);
                    }
                    break;
                case 6:
                    if (shareOptionParams.currentChatRoom != null) {
                        shareRoom = new ScheduleDto.ShareRoom(shareOptionParams.currentChatRoom.data.rid);
                    }
                    break;
            }
        }
        // ルール確定
        ScheduleDto.RepeatRule rule = null;
        // A rule is only sent when the schedule repeats more than once; a loop of 1 or less sends
        // null. Since loadSchedule forces loop to 1, editing a loaded schedule sends no rule
        // unless the view raises loop.
        if (repeatInfo.rule.loop > 1) {
            switch (repeatInfo.rule.cycle) {
                case 0:
                case 1:
                    rule = new ScheduleDto.RepeatRule(repeatInfo.rule.loop, repeatInfo.rule.cycle, new ArrayList(), 0, repeatInfo.rule.timezone);
                    break;
                case 2:
                    rule = new ScheduleDto.RepeatRule(repeatInfo.rule.loop, repeatInfo.rule.cycle, repeatInfo.rule.week, 0, repeatInfo.rule.timezone);
                    break;
                case 3:
                    rule = new ScheduleDto.RepeatRule(repeatInfo.rule.loop, repeatInfo.rule.cycle, new ArrayList(), repeatInfo.rule.month, repeatInfo.rule.timezone);
                    break;
            }
        }
        // POST作成
        Observable<Response<ScheduleDto>> scheduleDtoObservable = ApiProvider.editSchedules(parentSid, sid, title, category, comment, memberIds, independence, individual, repeatInfo.schedules, rule, shareRoom);
        // POST執行
        final Observable<Response<ScheduleDto>> observable = scheduleDtoObservable;
        // Same run pattern as createSchedules: onRecycle resends this observable, while onRetry
        // rebuilds everything, share room included, from the original arguments.
        new Object() {
            void run(final Observable<Response<ScheduleDto>> observable) {
                scheduleSettingsView.showOverlay(true);
                ObservableFunctions.call(observable, new Subscriber<ScheduleDto>() {
                    @Override
                    public void onNext(ScheduleDto scheduleDto) {
                        // Edits only update the local copy; unlike createSchedules, no alarm is
                        // registered here.
                        if (scheduleDto != null && scheduleDto.schedule != null) {
                            ScheduleMethods.saveSchedule(scheduleDto);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        scheduleSettingsView.hideOverlay();
                        scheduleSettingsView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                editSchedules(parentSid, sid, title, category, comment, invitedMemberIds, repeatInfo, shareOptionParams, independence, individual);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {
                            }
                        });
                    }

                    @Override
                    public void onCompleted() {
                        scheduleSettingsView.hideOverlay();
                        // The return to the details screen happens only on completion, after the
                        // overlay is hidden; on error the user stays on this screen.
                        scheduleSettingsView.returnToScheduleDetailsActivity();
                    }
                });
            }
        }.run(observable);
    }

    @Override
    public void getShareRoom(final String rid) {
        // The room id is sent together with the current time in milliseconds.
        Observable<Response<ChatRoomDto>> observable = ApiProvider.getChatRoom(rid, Calendar.getInstance().getTimeInMillis());
        ObservableFunctions.call(observable, new Subscriber<ChatRoomDto>() {
            @Override
            public void onNext(ChatRoomDto chatRoomDto) {
                // Only the first room in the response is stored.
                if (chatRoomDto != null && !chatRoomDto.room.isEmpty()) {
                    ChatRoomMethods.saveChatRoom(chatRoomDto.room.get(0));
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure the view still gets whatever copy of the room is stored locally; if
                // there is none, the view is not called.
                ChatRoomDto.ChatRoom chatRoom = ChatRoomMethods.readChatRoom(rid);
                if (chatRoom != null) {
                    scheduleSettingsView.setCurrentShareRoom(chatRoom);
                }
            }

            @Override
            public void onCompleted() {
                // Reads back from the database rather than using the response, so success and
                // failure hand the view the room in the same way.
                ChatRoomDto.ChatRoom chatRoom = ChatRoomMethods.readChatRoom(rid);
                if (chatRoom != null) {
                    scheduleSettingsView.setCurrentShareRoom(chatRoom);
                }
            }
        });
    }

    // 編集対象の予定をロード
    private void loadSchedule(final String sid) {
        ObservableFunctions.call(ApiProvider.getSchedule(sid, null), new Subscriber<ScheduleDto>() {
            @Override
            public void onNext(ScheduleDto scheduleDto) {
                if (scheduleDto != null && scheduleDto.schedule != null) {
                    ScheduleMethods.saveSchedule(scheduleDto);
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure the view gets a null schedule, and the address book load still runs
                // so the screen can finish setting up.
                scheduleSettingsView.setSchedule(null);
                loadAddressBook();
            }

            @Override
            public void onCompleted() {
                // Reads the stored schedule, not the response, so it depends on what onNext saved
                // or on a copy already in the database.
                ScheduleDto.Schedule schedule = ScheduleMethods.readDetailSchedule(sid);
                // 繰り返しの場合は、編集対象スケジュールだけに絞り込む
                ScheduleDto.RepeatSchedule editRepeatSchedule = IterableUtils.find(schedule.repeatInfo.schedules,
                        new Predicate<ScheduleDto.RepeatSchedule>() {
                            @Override
                            public boolean evaluate(ScheduleDto.RepeatSchedule object) {
                                return object.sid.equals(sid);
                            }
                        });
                // A repeating series is cut down to the one occurrence whose sid was requested: a
                // series of five occurrences becomes a single-element list, and loop is forced to
                // 1 to match.
                schedule.repeatInfo.schedules = Collections.singletonList(editRepeatSchedule);
                schedule.repeatInfo.rule.loop = 1;
                scheduleSettingsView.setSchedule(schedule);
                // The address book load is chained after the schedule, so setShareRoomAndMembers
                // comes after setSchedule on both paths.
                loadAddressBook();
            }
        });
    }

    private void loadAddressBook() {
        // Sends the last stored address-book update time; this method saves the returned book but
        // does not store a new update time.
        Observable<Response<AddressBookDto>> observable = ApiProvider.getAddressBook(UpdateMethods.readUpdatedAt("address-book"));
        ObservableFunctions.call(observable, new Subscriber<AddressBookDto>() {
            @Override
            public void onNext(AddressBookDto addressBookDto) {
                if (addressBookDto != null) {
                    AddressBookMethods.saveAddressBook(addressBookDto.addressBook);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Error and completion end the same way, so the progress bar is hidden and members
                // are set from whatever the database holds whether or not the refresh worked.
                scheduleSettingsView.hideProgressBar();
                scheduleSettingsView.setShareRoomAndMembers();
            }

            @Override
            public void onCompleted() {
                scheduleSettingsView.hideProgressBar();
                scheduleSettingsView.setShareRoomAndMembers();
            }
        });
    }

    @Override
    public void prepare(String sid) {
        // A non-null sid means an existing schedule is being edited; null means a new one, which
        // needs only the address book.
        if (sid != null) {
            // 予定を読み込み
            loadSchedule(sid);
        } else {
            // アドレス帳を読み込み
            loadAddressBook();
        }
    }
}

/*
 * Presenter for the schedule response screen: it loads the invited members' address book entries
 * off the main thread, sends create or edit schedule requests, sends the user's entry responses
 * and toggles a member's block status. Each network action shows an overlay and subscribes through
 * ObservableFunctions.call. On success it writes the result to the local database, sets alarms
 * where needed and navigates the view. On error it hides the overlay and shows a dialog offering
 * retry, which rebuilds the request, or recycle, which resubscribes the same observable.
 * toggleBlockStatus refreshes the member list from the ids kept by prepare.
 */
package com.quanefen.sight.presenter;

import android.content.Context;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.common.util.AlarmUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.ScheduleResponseContract;
import com.quanefen.sight.db.Task;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.db.methods.ScheduleAlarmSettingMethods;
import com.quanefen.sight.db.methods.ScheduleMethods;
import com.quanefen.sight.dto.AddressBookDto.Character;
import com.quanefen.sight.dto.BlockListDto;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.ScheduleDto.JoinInfo;
import com.quanefen.sight.dto.ScheduleDto.RepeatRule;
import com.quanefen.sight.dto.ScheduleDto.Repetition;
import com.quanefen.sight.dto.ScheduleDto.Schedule;
import com.quanefen.sight.dto.ScheduleDto.ScheduleEntry;
import com.quanefen.sight.dto.ScheduleDto.SchedulesEntryDto;
import com.quanefen.sight.dto.ScheduleDto.ShareRoom;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.model.ScheduleAlarmSetting;
import com.quanefen.sight.model.ScheduleShareOptionSelectModel;
import com.quanefen.sight.view.util.ErrorUtil;
import com.quanefen.sight.view.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class ScheduleResponsePresenter implements ScheduleResponseContract.UserActions {

    private final Context context;
    private final ScheduleResponseContract.View scheduleResponseView;
    private final TaskManager taskManager;

    /**
     * Set only by prepare when it receives a non-empty list. toggleBlockStatus reads it to reload
     * the displayed members after a block change.
     */
    private List<String> invitedMemberIds;

    public ScheduleResponsePresenter(Context context, ScheduleResponseContract.View scheduleResponseView, TaskManager taskManager) {
        this.context = context;
        this.scheduleResponseView = scheduleResponseView;
        this.taskManager = taskManager;
    }

    @Override
    public void prepare(List<String> invitedMembers) {
        // A null or empty list means there is nothing to load, so only the progress bar is hidden
        // and invitedMemberIds keeps its previous value.
        if (invitedMembers == null || invitedMembers.size() <= 0) {
            scheduleResponseView.hideProgressBar();

            return;
        }

        this.invitedMemberIds = invitedMembers;

        // The database read runs in doInBackground and its result reaches the view in
        // onPostExecute. The task is registered with taskManager before it is started.
        Task<Void, Void, List<Character>> task = new Task<>(new Task.Steps<Void, Void, List<Character>>() {
            @Override
            public void onPreExecute() {
                //NOP
            }

            @Override
            public List<Character> doInBackground(Void... params) {
                // This is the outer method's list of ids, captured by the anonymous class.
                return AddressBookMethods.readCharacters(invitedMembers);
            }

            @Override
            public void onPostExecute(List<Character> invitedMembers) {
                scheduleResponseView.showInvitedMembers(invitedMembers);
            }
        });
        taskManager.addTask(task);

        task.execute(new Void[0]);
    }

    @Override
    public void createOrEditSchedules(final String parentSid, final String sid, final String name, final int category, final String comment, final List<String> tempInvitedMemberIds, final Repetition repeatInfo, final ScheduleShareOptionSelectModel.ShareOptionParams shareOptionParams, final Boolean independence, final Boolean individual) {
        // Works on a copy so the caller's list is left untouched, then puts the current user
        // first, e.g. [a, b] becomes [me, a, b]. tempInvitedMemberIds is still needed unchanged
        // for the room type below and for onRetry.
        final List<String> invitedMemberIds = new ArrayList<>();
        invitedMemberIds.addAll(tempInvitedMemberIds);
        final String myCharacterId = SightApplication.getInstance().getMyCharacterId();
        invitedMemberIds.add(0, myCharacterId);

        RepeatRule repeatRule = null;

        ShareRoom shareRoom = null;
        if (shareOptionParams != null) {
            // Types 4 and 5 describe a new chat room and type 6 shares into the current room by
            // its rid. Any other type, or missing settings, leaves shareRoom null.
            switch (shareOptionParams.type) {
                case 4:
                case 5:
                    if (shareOptionParams.newChatRoomSettings != null) {
                        // The room type is counted without the current user: one invitee gives
                        // "tell", and zero or two or more give "party".
                        shareRoom = new ShareRoom(tempInvitedMemberIds.size() == 1 ? "tell" : "party", shareOptionParams.newChatRoomSettings.name, shareOptionParams.newChatRoomSettings.icon, shareOptionParams.newChatRoomSettings.background);
                    }
                    break;
                case 6:
                    if (shareOptionParams.currentChatRoom != null) {
                        shareRoom = new ShareRoom(shareOptionParams.currentChatRoom.data.rid);
                    }
                    break;
            }
        }

        // A repeat rule is sent for every new schedule, but for an edit only when loop is above 1,
        // so repeatInfo must not be null here. Cycles 0 and 1 send an empty week list and month 0,
        // cycle 2 sends the week days, and cycle 3 sends the month. Any other cycle leaves the
        // rule null.
        if (sid == null || repeatInfo.rule.loop > 1) {
            switch (repeatInfo.rule.cycle) {
                case 0:
                case 1:
                    repeatRule = new RepeatRule(repeatInfo.rule.loop, repeatInfo.rule.cycle, new ArrayList<>(), 0, repeatInfo.rule.timezone);
                    break;
                case 2:
                    repeatRule = new RepeatRule(repeatInfo.rule.loop, repeatInfo.rule.cycle, repeatInfo.rule.week, 0, repeatInfo.rule.timezone);
                    break;
                case 3:
                    repeatRule = new RepeatRule(repeatInfo.rule.loop, repeatInfo.rule.cycle, new ArrayList<>(), repeatInfo.rule.month, repeatInfo.rule.timezone);
                    break;
            }
        }

        Observable<Response<ScheduleDto>> observable = null;

        // A null sid means create. Editing also passes parentSid, independence and individual.
        if (sid == null) {
            observable = ApiProvider.postSchedules(name,category, comment, invitedMemberIds, repeatInfo.schedules, repeatRule, shareRoom);
        } else {
            observable = ApiProvider.editSchedules(parentSid, sid, name, category, comment, invitedMemberIds, independence, individual, repeatInfo.schedules, repeatRule, shareRoom);
        }

        // A local class lets onRecycle call run again with the same observable, and lets the
        // callbacks use the method's final parameters.
        class Observer {
            public void run(final Observable<Response<ScheduleDto>> observable) {
                scheduleResponseView.showOverlay(true);

                ObservableFunctions.call(observable, new Subscriber<ScheduleDto>() {
                    @Override
                    public void onNext(final ScheduleDto dto) {
                        // A null dto or schedule saves nothing and does not navigate. The overlay
                        // is hidden only in onCompleted or onError.
                        if (dto != null && dto.schedule != null) {
                            // 書き込みネットワークが成功しましたので書き込み結果を反映させます。

                            ScheduleMethods.saveSchedule(dto);

                            // An edit only returns to the detail screen. A new schedule gets its
                            // alarm first and then opens its detail screen using the sid the
                            // server assigned.
                            if (sid != null) {
                                // 更新
                                scheduleResponseView.returnToScheduleDetailActivity();
                            } else {
                                // 新規登録
                                registerAlarm(dto.schedule);

                                scheduleResponseView.startScheduleDetailActivity(dto.schedule.sid);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        scheduleResponseView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // エラー

                        scheduleResponseView.hideOverlay();

                        // onRetry calls createOrEditSchedules again with the original arguments,
                        // so the id list, share room and repeat rule are rebuilt. onRecycle
                        // resubscribes the observable already built, and onInternal does nothing.
                        scheduleResponseView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                createOrEditSchedules(parentSid, sid, name, category, comment, tempInvitedMemberIds, repeatInfo, shareOptionParams, independence, individual);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {
                                // なにもしない
                            }
                        });
                    }
                });
            }
        }
        new Observer().run(observable);
    }

    /**
     * Chooses the owner or joined alarm preference by comparing the schedule's cid with the
     * current character id. It then derives the fire time from startTime and that setting key and
     * stores the setting under the schedule's sid. AlarmUtil.updateAlarm runs only after the
     * setting is stored.
     */
    private void registerAlarm(Schedule schedule) {
        int selectedAlarmTimeKey;
        if (schedule.cid.equals(SightApplication.getInstance().getMyCharacterId())) {
            selectedAlarmTimeKey = SettingUtil.getScheduleAlarmSetting("alarm_setting_owner_schedule");
        } else {
            selectedAlarmTimeKey = SettingUtil.getScheduleAlarmSetting("alarm_setting_join_schedule");
        }

        long alarmFireAt = ScheduleUtil.calcAlarmFireAt(schedule.startTime, selectedAlarmTimeKey);

        ScheduleAlarmSetting scheduleAlarmSetting = new ScheduleAlarmSetting(schedule.sid, alarmFireAt, selectedAlarmTimeKey);
        ScheduleAlarmSettingMethods.saveScheduleAlarmSetting(scheduleAlarmSetting);

        AlarmUtil.updateAlarm(context);
    }

    @Override
    public void updateSchedulesEntry(final String sid, final List<JoinInfo> joinInfo) {
        Observable<Response<SchedulesEntryDto>> observable = ApiProvider.updateSchedulesEntry(sid, joinInfo);

        class Observer {
            public void run(final Observable<Response<SchedulesEntryDto>> observable) {
                scheduleResponseView.showOverlay(true);

                ObservableFunctions.call(observable, new Subscriber<SchedulesEntryDto>() {
                    @Override
                    public void onNext(SchedulesEntryDto dto) {
                        // Each returned entry may get an alarm. The view returns to the detail
                        // screen only when schedules is present, even if no alarm was set.
                        if (dto != null && dto.schedules != null) {
                            // 書き込みネットワークが成功しましたので書き込み結果を反映させます。

                            for (ScheduleEntry scheduleEntry : dto.schedules) {
                                if (scheduleEntry.sid.equals(SightApplication.getInstance().getMyCharacterId())) {
                                    continue;
                                }

                                // Only entries whose character has join equal to 1 get an alarm.
                                if (scheduleEntry.character.join != 1) {
                                    continue;
                                }

                                ScheduleAlarmSetting recentScheduleAlarmSetting = ScheduleAlarmSettingMethods.readScheduleAlarmSetting(scheduleEntry.sid);
                                // An alarm setting already stored for this sid is kept as is, so a
                                // repeated response neither overwrites nor duplicates it.
                                if (recentScheduleAlarmSetting != null) {
                                    continue;
                                }

                                // The alarm needs the schedule detail already in the local
                                // database. If it is absent, the entry is skipped.
                                Schedule schedule = ScheduleMethods.readDetailSchedule(scheduleEntry.sid);
                                if (schedule != null) {
                                    registerAlarm(schedule);
                                }
                            }

                            scheduleResponseView.returnToScheduleDetailActivity();
                        }

                    }

                    @Override
                    public void onCompleted() {
                        scheduleResponseView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // エラー

                        scheduleResponseView.hideOverlay();

                        // onRetry calls updateSchedulesEntry again, which builds a fresh request
                        // from sid and joinInfo. onRecycle resubscribes the existing observable.
                        scheduleResponseView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                updateSchedulesEntry(sid, joinInfo);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {
                                // なにもしない
                            }
                        });
                    }
                });
            }
        }
        new Observer().run(observable);
    }

    @Override
    public void toggleBlockStatus(final Character character) {
        final Observable<Response<BlockListDto>> observable;

        // The request flips the state currently shown: a blocked character is removed from the
        // block list, and an unblocked one is added. Either way only that one cid is sent.
        if (character.isBlocked) {
            observable = ApiProvider.deleteBlockList(Collections.singletonList(character.cid));
        } else {
            observable = ApiProvider.postBlockList(Collections.singletonList(character.cid));
        }

        class Observer {
            public void run(final Observable<Response<BlockListDto>> observable) {
                // ブロック状態を変更します。
                scheduleResponseView.showOverlay(true);

                ObservableFunctions.call(observable, new Subscriber<BlockListDto>() {
                    @Override
                    public void onNext(final BlockListDto dto) {
                        // The server's returned block list is compared with the state shown, and
                        // the local database is changed only when they disagree. For example, an
                        // unblocked character whose cid comes back in dto.members is stored as
                        // blocked. If they already agree, nothing is written and the list is not
                        // redrawn.
                        boolean stateUpdated = false;
                        if (dto != null) {
                            if (!character.isBlocked && dto.members.contains(character.cid)) {
                                // 表示中の状態がブロックされていない状態、一方サーバー上ではブロックしているとあり相違があるため更新します。
                                stateUpdated = AddressBookMethods.setBlockStatus(character.cid, !character.isBlocked);
                            } else if (character.isBlocked && !dto.members.contains(character.cid)) {
                                // 表示中の状態がブロックされいる状態、一方サーバー上ではブロックしていないとあり相違があるため更新します。
                                stateUpdated = AddressBookMethods.setBlockStatus(character.cid, !character.isBlocked);
                            }
                        }

                        // The member list is reloaded from the ids stored by prepare so the view
                        // shows the new block state.
                        if (stateUpdated) {
                            // DBのCharacterのブロック状態が変化していた場合は表示を更新します。
                            List<Character> invitedMembers = AddressBookMethods.readCharacters(invitedMemberIds);
                            scheduleResponseView.showInvitedMembers(invitedMembers);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        scheduleResponseView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // エラー

                        scheduleResponseView.hideOverlay();

                        // onRetry repeats toggleBlockStatus with the same character. The request
                        // direction again follows character.isBlocked, which this method does not
                        // modify.
                        scheduleResponseView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onRetry() {
                                toggleBlockStatus(character);
                            }

                            @Override
                            public void onRecycle() {
                                run(observable);
                            }

                            @Override
                            public void onInternal() {
                                // なにもしない
                            }
                        });
                    }
                });
            }
        }
        new Observer().run(observable);
    }
}

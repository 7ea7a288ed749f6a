/*
 * Drives the schedule list and calendar screen: it loads the address book, then the schedules from
 * today onward, saves each server batch to the local database and rebuilds the visible list by
 * reading the database back. After the first list is shown, polling starts, and push notifications
 * start the same incremental fetch. The isUpdating and queuePushUpdate flags make a push refresh
 * wait while another refresh is in flight. History paging moves the window start earlier, and a
 * per-month cache keyed "year/month" feeds the calendar marks and the per-day list. Each fetched
 * batch also goes through the alarm rules, which create, move or cancel local schedule alarms and
 * queue dialogs on the view.
 */
package com.quanefen.sight.presenter;

import android.content.Context;
import android.util.Log;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.common.util.AlarmUtil;
import com.quanefen.sight.common.util.ConfigUtil;
import com.quanefen.sight.common.util.DateUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.ScheduleListContract;
import com.quanefen.sight.db.Task;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.db.methods.NotificationBadgeMethods;
import com.quanefen.sight.db.methods.ScheduleAlarmSettingMethods;
import com.quanefen.sight.db.methods.ScheduleMethods;
import com.quanefen.sight.db.methods.UpdateMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.BlockListDto;
import com.quanefen.sight.dto.CharacterDto;
import com.quanefen.sight.dto.NotificationBadgeDto;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.ScheduleListDto;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.dto.common.ObservableFunctions;
import com.quanefen.sight.model.ScheduleAlarmSetting;
import com.quanefen.sight.model.ScheduleListModel;
import com.quanefen.sight.view.util.ErrorUtil;
import com.quanefen.sight.view.util.ScheduleUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.ObjectUtils;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * スケジュール一覧画面のプレゼンター
 */
public class ScheduleListPresenter implements ScheduleListContract.UserActions {
    private final Context context;
    private final TaskManager taskManager;
    /**
     * When null, the presenter covers all of the user's schedules. Otherwise every list and
     * history request uses the chat-room variant for this id, and local reads of the list are
     * passed it too.
     */
    private final String rid;
    private final ScheduleListContract.View scheduleListView;
    /**
     * Page size for history requests, read once from configuration. Integer.parseInt throws
     * NumberFormatException at construction if the property is not a decimal integer.
     */
    private final int apiResultLimit;
    /**
     * The list currently shown. It is rebuilt from the database after each fetch with deleted and
     * censored entries removed, grown at the front by history pages, and edited in place by
     * delete, cancel and local removal.
     */
    private List<ScheduleListDto.Schedule> displaySchedules = new ArrayList<>();
    /**
     * Server responseTime of the last future-window fetch. It is sent as the first argument of the
     * next one and is 0 until a response sets it.
     */
    private long lastResponseTimeForFuture = 0;
    /**
     * Same marker as above, for the history requests made by loadScheduleHistory.
     */
    private long lastResponseTimeForPast = 0;
    /**
     * Cleared when a history page comes back null, empty or shorter than apiResultLimit. Set again
     * by onScheduleUpdated when a schedule before the loaded window changes.
     */
    private boolean shouldLoadHistory = true;
    /**
     * The three calendar maps share keys of the form year + "/" + zero-based Calendar month. They
     * hold the last response time, the start of the last joined schedule (the next request's start
     * bound) and the joined schedules of that month.
     */
    private Map<String, Long> calendarResponseTimeMap = new HashMap<>();
    private Map<String, Long> calendarStartTimeMap = new HashMap<>();
    private Map<String, List<ScheduleListDto.Schedule>> calendarScheduleMap = new HashMap<>();
    /**
     * Subscription returned by ObservableFunctions.poll; stopPolling unsubscribes it.
     */
    private Subscription subscription;
    /**
     * Ids whose alarms are cancelled at the end of updateScheduleAlarmSettings. It is cleared at
     * the start of each call, and handleAlarmChangedDialogs also adds to it during the loop.
     */
    private List<String> cancelTargetAlarms = new ArrayList<>();
    /**
     * Set whenever an alarm setting is saved. It is only reset when updateAlarm actually runs,
     * which happens in a batch with no cancellations, so it can carry over into later batches.
     */
    private boolean requireAlarmServiceUpdate = false;
    /**
     * Day picked on the calendar. It stays null until showSchedulesByDate first runs, and while it
     * is null, list refreshes skip the calendar update.
     */
    private Calendar selectedCalendarDate;
    /**
     * Scratch Calendar reused to split millis into year, month and day. Each use overwrites its
     * value, so no method may rely on what it held before.
     */
    private Calendar calendar;
    /**
     * Lower bound of the loaded window. It starts at the beginning of today and moves earlier as
     * history pages arrive.
     */
    private Long startScheduleStartTime;
    /**
     * Upper bound sent with future-window requests. It starts equal to the lower bound and is set
     * to the start time of the last schedule read back from the database.
     */
    private Long lastScheduleStartTime;
    private boolean isInitialized = false; // 初期データが読み込まれたかどうか
    private boolean isUpdating = false; // 更新処理中かどうか
    private boolean queuePushUpdate = false; // プッシュからの更新待ちかどうか

    /**
     * Only stores collaborators and computes the initial window; no request runs until prepare is
     * called.
     */
    public ScheduleListPresenter(final Context context, final ScheduleListContract.View scheduleListView, final TaskManager taskManager, final String rid) {
        this.context = context;
        this.scheduleListView = scheduleListView;
        this.taskManager = taskManager;
        this.rid = rid;

        this.apiResultLimit = Integer.parseInt(ConfigUtil.getProperty("api.schedule.result.limit"));
        this.calendar = Calendar.getInstance();

        // Both window bounds begin at the start of the current local day, so the first fetch asks
        // for schedules from today on.
        this.startScheduleStartTime = DateUtil.getStartOfDayTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        this.lastScheduleStartTime = this.startScheduleStartTime;
    }

    /**
     * アドレス帳を取得してから初期スケジュールを読み込む
     */
    @Override
    public void prepare() {
        // A stored request id selects the address-book call that takes it. Both variants pass the
        // stored update time for the "address-book" key.
        final String requestId = SettingUtil.getAddressBookRequestId();
        final Observable<Response<AddressBookDto>> observable;
        if (requestId != null && !requestId.isEmpty()) {
            observable = ApiProvider.getAddressBook(requestId, UpdateMethods.readUpdatedAt("address-book"));
        } else {
            observable = ApiProvider.getAddressBook(UpdateMethods.readUpdatedAt("address-book"));
        }
        final Subscriber<AddressBookDto> subscriber = new Subscriber<AddressBookDto> () {
            @Override
            public void onNext(AddressBookDto dto) {
                // A null body leaves the stored address book unchanged.
                if (dto != null) {
                    AddressBookMethods.saveAddressBook(dto.addressBook);
                }
            }

            // The completion and error paths both refresh the characters from the database and
            // then load schedules. A failed address-book fetch therefore never blocks the schedule
            // list; whatever was stored earlier is used.
            @Override
            public void onCompleted() {
                refreshAddressBook();
                loadInitialSchedules();
            }

            @Override
            public void onError(Throwable e) {
                refreshAddressBook();
                loadInitialSchedules();
            }
        };
        ObservableFunctions.call(observable, subscriber);
    }

    /**
     * 初期データの読み込みとDB登録
     */
    private void loadInitialSchedules() {
        // First schedule load. The response is only saved; the list is built from the database
        // once the request finishes, whether it succeeded or failed.
        final Observable<Response<ScheduleListDto>> observable;

        // A null rid requests the user's own list, otherwise the chat-room list for rid. Both
        // bounds are still equal to today's start here, and the marker is 0.
        if(rid == null) {
            observable = ApiProvider.getSchedules(lastResponseTimeForFuture, startScheduleStartTime, lastScheduleStartTime, null, null);
        } else {
            observable = ApiProvider.getChatRoomSchedules(rid, lastResponseTimeForFuture, startScheduleStartTime, lastScheduleStartTime, null, null);
        }

        final Subscriber<ScheduleListDto> subscriber = new Subscriber<ScheduleListDto>() {

            @Override
            public void onCompleted() {
                // The list is read from the database, not from the response, so it also contains
                // schedules saved by earlier runs. onNext has already stored this batch before
                // completion.
                displaySchedules = ScheduleMethods.readNextSchedules(startScheduleStartTime, rid, true);
                if (!displaySchedules.isEmpty()) {
                    // The upper bound is taken before filtering, so a deleted or censored last
                    // schedule still advances it.
                    lastScheduleStartTime = displaySchedules.get(displaySchedules.size() - 1).startTime;
                }
                // Drops entries whose deletedAt or censoredAt is non-zero. The database rows
                // remain, so they still count for the bounds above.
                CollectionUtils.filter(displaySchedules, new Predicate<ScheduleListDto.Schedule>() {
                    @Override
                    public boolean evaluate(ScheduleListDto.Schedule schedule) {
                        return schedule.deletedAt == 0 && schedule.censoredAt == 0;
                    }
                });
                final ScheduleListModel model = new ScheduleListModel(context, displaySchedules);
                scheduleListView.showListSchedules(model);

                // startPolling is also where isInitialized becomes true, so push updates are
                // ignored until this first list has been shown.
                startPolling();
            }

            @Override
            public void onError(Throwable e) {
                // Same as onCompleted: on a failed fetch, stored data is shown and polling still
                // starts.
                displaySchedules = ScheduleMethods.readNextSchedules(startScheduleStartTime, rid, true);
                if (!displaySchedules.isEmpty()) {
                    lastScheduleStartTime = displaySchedules.get(displaySchedules.size() - 1).startTime;
                }
                CollectionUtils.filter(displaySchedules, new Predicate<ScheduleListDto.Schedule>() {
                    @Override
                    public boolean evaluate(ScheduleListDto.Schedule schedule) {
                        return schedule.deletedAt == 0 && schedule.censoredAt == 0;
                    }
                });
                final ScheduleListModel model = new ScheduleListModel(context, displaySchedules);
                scheduleListView.showListSchedules(model);

                startPolling();
            }

            @Override
            public void onNext(ScheduleListDto dto) {
                // Saves and updates alarms only for a non-empty batch. This path leaves
                // lastResponseTimeForFuture unchanged, so the first poll sends the same marker as
                // this request.
                if (dto != null) {
                    if (!dto.schedules.isEmpty()) {
                        ScheduleMethods.saveSchedules(dto.schedules);
                        updateScheduleAlarmSettings(dto.schedules);
                    }
                }

            }
        };

        ObservableFunctions.call(observable, subscriber);
    }

    /**
     * プッシュからのスケジュール一覧の更新
     */
    @Override
    public void updateScheduleListOnPush() {
        // 初期データの取得前なら何もしない
        if (!this.isInitialized) {
            return;
        }

        // もし更新処理中であればキューとして保持し、更新処理が完了してから次の処理を開始する。
        if (this.isUpdating) {
            Log.d("ScheduleListPresenter", "スケジュール一覧が既に更新中のため、通知から更新を予定。time : " + System.currentTimeMillis());
            this.queuePushUpdate = true;
            return;
        }
        // Takes the update slot and clears the queued flag before the request. However many pushes
        // arrive meanwhile, they only set the flag, so they cause exactly one follow-up refresh.
        this.isUpdating = true;
        this.queuePushUpdate = false;

        Log.d("ScheduleListPresenter", "通知からスケジュール一覧を更新。time : " + System.currentTimeMillis());
        Observable<Response<ScheduleListDto>> observable;

        if(rid == null){
            observable = ApiProvider.getSchedules(lastResponseTimeForFuture, startScheduleStartTime, lastScheduleStartTime, null, null);
        }else{
            observable = ApiProvider.getChatRoomSchedules(rid, lastResponseTimeForFuture, startScheduleStartTime, lastScheduleStartTime, null, null);
        }
        final Subscriber<ScheduleListDto> subscriber = new Subscriber<ScheduleListDto>() {

            @Override
            public void onNext(final ScheduleListDto dto) {
                // A null body or null schedules skips all local work, but the network status below
                // is still reported.
                if (dto != null && dto.schedules != null) {
                    ScheduleMethods.saveSchedules(dto.schedules);
                    updateScheduleAlarmSettings(dto.schedules);
                    // The same read, bound and filter sequence as the initial load, so the pushed
                    // batch and stored data appear together.
                    displaySchedules = ScheduleMethods.readNextSchedules(startScheduleStartTime, rid, true);
                    if (!displaySchedules.isEmpty()) {
                        lastScheduleStartTime = displaySchedules.get(displaySchedules.size() - 1).startTime;
                    }
                    CollectionUtils.filter(displaySchedules, new Predicate<ScheduleListDto.Schedule>() {
                        @Override
                        public boolean evaluate(ScheduleListDto.Schedule schedule) {
                            return schedule.deletedAt == 0 && schedule.censoredAt == 0;
                        }
                    });
                    // The new marker is stored only when schedules is non-null.
                    lastResponseTimeForFuture = dto.responseTime;
                    ScheduleListModel model = new ScheduleListModel(context, displaySchedules);
                    scheduleListView.showListSchedules(model);
                    // Reloads the selected month in the calendar cache if any listed schedule
                    // falls in it.
                    updateCalendarSchedules(model.schedules);
                }
                // Status 2 is reported on every onNext, with or without data; the error path
                // reports 0.
                scheduleListView.showNetworkStatus(2);
            }

            @Override
            public void onCompleted() {
                // A queued push is replayed only here. The error path clears isUpdating without
                // replaying, so a queued flag stays set until the next poll's onNext or the next
                // push.
                isUpdating = false;
                if (queuePushUpdate) {
                    Log.d("ScheduleListPresenter", "通知から更新が予定されているため、スケジュール一覧をもう一度更新。time : " + System.currentTimeMillis());
                    updateScheduleListOnPush();
                }
            }

            @Override
            public void onError(Throwable e) {
                isUpdating = false;
                scheduleListView.showNetworkStatus(0);

                // Only these three error names open a dialog. Any other failure, or an
                // ApiException with no error, only shows status 0.
                if (e instanceof ApiException) {
                    final ApiException apiException = (ApiException) e;
                    if (apiException.error != null) {
                        switch (apiException.error.name) {
                            case "SERVER_ERROR_TOKEN_INVALID":
                            case "SERVER_ERROR_SESSION_INVALID":
                            case "SERVER_ERROR_ROLE_INVALID":
                                scheduleListView.showErrorDialog(e);
                                break;
                        }
                    }
                }
            }
        };

        ObservableFunctions.call(observable, subscriber);
    }

    /**
     * 開始時間変更の通知からスケジュール一覧を更新
     * @param sid スケジュールID
     */
    @Override
    public void updateScheduleOnPushForStartTimeChanged(final String sid) {
        // Refetches the future window after a start-time change. It sets isUpdating without
        // checking it first, so push refreshes queue behind this request.
        Log.d("ScheduleListPresenter", "開始時間変更通知からスケジュールを更新。sid : " + sid);
        this.isUpdating = true;

        Observable<Response<ScheduleListDto>> observable;

        if(rid == null){
            observable = ApiProvider.getSchedules(lastResponseTimeForFuture, startScheduleStartTime, lastScheduleStartTime, null, null);
        }else{
            observable = ApiProvider.getChatRoomSchedules(rid, lastResponseTimeForFuture, startScheduleStartTime, lastScheduleStartTime, null, null);
        }
        final Subscriber<ScheduleListDto> subscriber = new Subscriber<ScheduleListDto>() {

            @Override
            public void onNext(final ScheduleListDto dto) {
                if (dto != null && dto.schedules != null) {
                    ScheduleMethods.saveSchedules(dto.schedules);
                    updateScheduleAlarmSettings(dto.schedules);
                    // Reads the list after saving, so the changed schedule appears at its stored
                    // position if it is still in range.
                    displaySchedules = ScheduleMethods.readNextSchedules(startScheduleStartTime, rid, true);

                    // 取得結果に含まれないスケジュールは一覧から外す
                    final ScheduleListDto.Schedule changedSchedule = IterableUtils.find(dto.schedules, new Predicate<ScheduleListDto.Schedule>() {
                        @Override
                        public boolean evaluate(ScheduleListDto.Schedule schedule) {
                            return schedule.sid.equals(sid);
                        }
                    });
                    // When sid is not in this batch, its entry is taken out of the list just read.
                    // For example, if the batch holds A and B and sid is C, C is removed from
                    // displaySchedules if present. If the batch contains sid, the database order
                    // stands.
                    if (changedSchedule == null) {
                        final int index = IterableUtils.indexOf(displaySchedules, new Predicate<ScheduleListDto.Schedule>() {
                            @Override
                            public boolean evaluate(ScheduleListDto.Schedule schedule) {
                                return sid.equals(schedule.sid);
                            }
                        });
                        if (index >= 0) {
                            displaySchedules.remove(index);
                        }
                    }

                    // The upper bound is recomputed after the removal, so a removed last entry no
                    // longer sets it.
                    if (!displaySchedules.isEmpty()) {
                        lastScheduleStartTime = displaySchedules.get(displaySchedules.size() - 1).startTime;
                    }
                    CollectionUtils.filter(displaySchedules, new Predicate<ScheduleListDto.Schedule>() {
                        @Override
                        public boolean evaluate(ScheduleListDto.Schedule schedule) {
                            return schedule.deletedAt == 0 && schedule.censoredAt == 0;
                        }
                    });
                    lastResponseTimeForFuture = dto.responseTime;
                    ScheduleListModel model = new ScheduleListModel(context, displaySchedules);
                    scheduleListView.showListSchedules(model);
                    updateCalendarSchedules(model.schedules);
                }
                scheduleListView.showNetworkStatus(2);
            }

            @Override
            public void onCompleted() {
                // Unlike updateScheduleListOnPush, no queued push is replayed here. It waits for
                // the next poll's onNext or the next push call.
                isUpdating = false;
            }

            @Override
            public void onError(Throwable e) {
                isUpdating = false;
                scheduleListView.showNetworkStatus(0);

                if (e instanceof ApiException) {
                    final ApiException apiException = (ApiException) e;
                    if (apiException.error != null) {
                        switch (apiException.error.name) {
                            case "SERVER_ERROR_TOKEN_INVALID":
                            case "SERVER_ERROR_SESSION_INVALID":
                            case "SERVER_ERROR_ROLE_INVALID":
                                scheduleListView.showErrorDialog(e);
                                break;
                        }
                    }
                }
            }
        };

        ObservableFunctions.call(observable, subscriber);
    }

    /**
     * スケジュール一覧の定期取得を開始
     */
    @Override
    public void startPolling() {
        // 初期データの取得が完了
        this.isInitialized = true;
        // getVariableObservable builds the request each time it is called. It therefore reads the
        // marker and bounds current at that moment, not those at startPolling, and it flags the
        // update as started.
        final ObservableFunctions.VariableObservableMethods<ScheduleListDto> methods = new ObservableFunctions.VariableObservableMethods<ScheduleListDto>() {

            @Override
            public Observable<Response<ScheduleListDto>> getVariableObservable() {
                Log.d("ScheduleListPresenter","API定期実行を開始。time : " + System.currentTimeMillis());
                // スケジュールの更新開始
                isUpdating = true;
                Observable<Response<ScheduleListDto>> observable;
                if(rid == null) {
                    observable = ApiProvider.getSchedules(lastResponseTimeForFuture, startScheduleStartTime, lastScheduleStartTime, null, null);
                } else {
                    observable = ApiProvider.getChatRoomSchedules(rid, lastResponseTimeForFuture, startScheduleStartTime, lastScheduleStartTime, null, null);
                }
                return observable;
            }

        };

        final Subscriber<ScheduleListDto> subscriber = new Subscriber<ScheduleListDto>() {

            @Override
            public void onNext(final ScheduleListDto dto) {
                // Unlike the push path, the marker is stored even when the batch is empty. The
                // list is rebuilt and shown only when the batch holds schedules.
                if (dto != null) {
                    lastResponseTimeForFuture = dto.responseTime;
                    if (dto.schedules != null && !dto.schedules.isEmpty()) {
                        ScheduleMethods.saveSchedules(dto.schedules);
                        updateScheduleAlarmSettings(dto.schedules);

                        displaySchedules = ScheduleMethods.readNextSchedules(startScheduleStartTime, rid, true);
                        if (!displaySchedules.isEmpty()) {
                            lastScheduleStartTime = displaySchedules.get(displaySchedules.size() - 1).startTime;
                        }
                        CollectionUtils.filter(displaySchedules, new Predicate<ScheduleListDto.Schedule>() {
                            @Override
                            public boolean evaluate(ScheduleListDto.Schedule schedule) {
                                return schedule.deletedAt == 0 && schedule.censoredAt == 0;
                            }
                        });
                        final ScheduleListModel model = new ScheduleListModel(context, displaySchedules);
                        scheduleListView.showListSchedules(model);
                        updateCalendarSchedules(model.schedules);
                    }
                }
                // This onNext is where a poll cycle ends, since onCompleted is empty. It clears
                // isUpdating and runs a push that was queued during the request.
                scheduleListView.showNetworkStatus(2);
                // スケジュールの更新完了
                isUpdating = false;
                if (queuePushUpdate) {
                    Log.d("ScheduleListPresenter", "通知から更新が予定されているため、スケジュール一覧をもう一度更新。time : " + System.currentTimeMillis());
                    updateScheduleListOnPush();
                }
            }

            // Nothing to do here; a poll's result and flags are handled in onNext.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // スケジュールの更新完了
                isUpdating = false;
                // A failed poll reports status 0 and clears isUpdating, but does not replay a
                // queued push.
                scheduleListView.showNetworkStatus(0);
                if (e instanceof ApiException) {
                    final ApiException apiException = (ApiException) e;
                    if (apiException.error != null) {
                        switch (apiException.error.name) {
                            case "SERVER_ERROR_TOKEN_INVALID":
                            case "SERVER_ERROR_SESSION_INVALID":
                            case "SERVER_ERROR_ROLE_INVALID":
                                scheduleListView.showErrorDialog(e);
                                break;
                        }
                    }
                }
            }

        };

        // The returned subscription is kept so that stopPolling can end it.
        subscription = ObservableFunctions.poll(methods, subscriber);
    }

    /**
     * スケジュール履歴を取得
     */
    @Override
    public void loadScheduleHistory() {
        // Returns at once after the end of history was reached, until onScheduleUpdated reopens
        // it.
        if (!shouldLoadHistory) {
            return;
        }
        Observable<Response<ScheduleListDto>> observable;
        if(rid == null) {
            // Both bounds are startScheduleStartTime, the marker is lastResponseTimeForPast and
            // the page size is apiResultLimit.
            observable = ApiProvider.getScheduleHistory(lastResponseTimeForPast, startScheduleStartTime, startScheduleStartTime, null, apiResultLimit);
        } else {
            observable = ApiProvider.getChatRoomScheduleHistory(rid, lastResponseTimeForPast, startScheduleStartTime, startScheduleStartTime, null, apiResultLimit);
        }

        // A local class so that onRecycle can resubscribe the very same observable through
        // Observer.this.run. onRetry calls loadScheduleHistory again instead, which rebuilds the
        // request from the current marker and window.
        class Observer {
            public void run(final Observable<Response<ScheduleListDto>> targetObservable) {
                final Subscriber<ScheduleListDto> subscriber = new Subscriber<ScheduleListDto>() {

                    @Override
                    public void onNext(ScheduleListDto dto) {
                        if (dto != null) {
                            // The past marker is updated before the emptiness check, so even an
                            // empty page moves it.
                            lastResponseTimeForPast = dto.responseTime;
                            if (!dto.schedules.isEmpty()) {
                                ScheduleMethods.saveSchedules(dto.schedules);
                                // Reads as many stored schedules before the window start as this
                                // page delivered. For example, a page of 20 reads the 20 stored
                                // schedules nearest before it. The code treats index 0 as the
                                // earliest.
                                final List<ScheduleListDto.Schedule> schedules = ScheduleMethods.readPrevSchedules(startScheduleStartTime, dto.schedules.size(), rid);
                                for(ScheduleListDto.Schedule schedule:schedules){
                                    Log.d("AAATEST","sid:"+schedule.sid + "\n\rtitle:"+schedule.title + " lastViewed:"+schedule.lastViewed);
                                }

                                if (!schedules.isEmpty()) {
                                    // The window start moves back before filtering, so deleted or
                                    // censored items still shift it and are not requested again.
                                    startScheduleStartTime = schedules.get(0).startTime;
                                    CollectionUtils.filter(schedules, new Predicate<ScheduleListDto.Schedule>() {
                                        @Override
                                        public boolean evaluate(ScheduleListDto.Schedule schedule) {
                                            return schedule.deletedAt == 0 && schedule.censoredAt == 0;
                                        }
                                    });
                                    if (!schedules.isEmpty()) {
                                        // Prepended so that older entries appear above the current
                                        // list, whose order is kept.
                                        displaySchedules.addAll(0, schedules);
                                    }

                                    final ScheduleListModel model = new ScheduleListModel(context, displaySchedules);
                                    scheduleListView.showListSchedules(model);
                                }
                            }
                        }

                        // 終端チェック
                        if (shouldLoadHistory) {
                            // Ends paging on a null body, an empty page or a short page. With a
                            // limit of 20, a page of 12 disables further loading, while exactly 20
                            // leaves it enabled for one more request. A null dto short-circuits
                            // before schedules is read.
                            if (dto == null || dto.schedules.isEmpty() || dto.schedules.size() < apiResultLimit) {
                                shouldLoadHistory = false;
                                scheduleListView.enableLoadScheduleHistory(shouldLoadHistory);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog's retry rebuilds the request from current state, while
                        // recycle resubscribes the same observable.
                        scheduleListView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {

                            @Override
                            public void onInternal() {
                            }

                            @Override
                            public void onRetry() {
                                loadScheduleHistory();
                            }

                            @Override
                            public void onRecycle() {
                                Observer.this.run(targetObservable);
                            }
                        });
                    }

                };
                ObservableFunctions.call(targetObservable, subscriber);
            }
        };
        new Observer().run(observable);
    }

    /**
     * カレンダーのスケジュールを更新
     * @param model スケジュールのデータ
     */
    private void updateCalendarSchedules(List<ScheduleListDto.Schedule> model) {

        // Runs only when a day is selected on or after the window start. The compared millis are
        // those of selectedCalendarDate, which keeps the time of day it had when it was first
        // created.
        if (selectedCalendarDate != null && selectedCalendarDate.getTimeInMillis() >= startScheduleStartTime) {

            final int selYear = selectedCalendarDate.get(Calendar.YEAR);
            final int selMonth = selectedCalendarDate.get(Calendar.MONTH);
            final int selDate = selectedCalendarDate.get(Calendar.DATE);

            // At most one month reload per call. The loop stops at the first schedule in the
            // selected month, so ten matching schedules still cause a single loadSchedulesByMonth,
            // which also re-shows the selected day's list when it completes.
            for (ScheduleListDto.Schedule item : model) {
                calendar.setTimeInMillis(item.startTime);
                if (calendar.get(Calendar.YEAR) == selYear && calendar.get(Calendar.MONTH) == selMonth) {
                    loadSchedulesByMonth(selYear, selMonth, selDate);
                    break;
                }
            }

            // 更新した場合は、イベント情報を新たに渡す必要がある
            updateCalendarEvents();
        }
    }

    /**
     * カレンダーのイベント情報を渡す
     */
    private void updateCalendarEvents() {
        // Rebuilds the set of marked days from every cached month on each call. The HashSet
        // collapses several schedules on one day into a single CalendarDay.
        final HashSet<CalendarDay> list = new HashSet<>();
        for (Map.Entry<String, List<ScheduleListDto.Schedule>> entry : calendarScheduleMap.entrySet()) {
            final List<ScheduleListDto.Schedule> calendarScheduleModel = entry.getValue();
            for (ScheduleListDto.Schedule item : calendarScheduleModel) {
                final CalendarDay day = CalendarDay.from(new Date(item.startTime));
                list.add(day);
            }
        }
        this.scheduleListView.showCalendarEvents(list);
    }

    /**
     * カレンダー上のスケジュールを取得
     * @param year 年
     * @param month 月
     * @param date 日
     */
    @Override
    public void loadSchedulesByMonth(final int year, final int month, final Integer date) {

        // The key uses Calendar's zero-based month, so the first month of year Y is "Y/0". This
        // matches the keys built in showSchedulesByDate and removeScheduleFromCalendar.
        final String mapKey = year + "/" + month;

        final long calendarStartTime = DateUtil.getStartOfMonthTime(year, month);
        final long defaultStartTime = DateUtil.getStartOfNextMonthTime(year, month);
        // On a month's first load, the start argument is the start of the next month and the
        // marker is 0. Later loads reuse the last joined schedule's start and the last response
        // time cached for this key.
        final long startTime = ObjectUtils.defaultIfNull(calendarStartTimeMap.get(mapKey), defaultStartTime);
        final long responseTime = ObjectUtils.defaultIfNull(calendarResponseTimeMap.get(mapKey), 0L);
        // Always uses the non-chat-room history call, even when rid is set, with the month start
        // as fourth argument and no limit.
        final Observable<Response<ScheduleListDto>> observable = ApiProvider.getScheduleHistory(responseTime, defaultStartTime, startTime, calendarStartTime, null);

        class Observer {
            public void run(final Observable<Response<ScheduleListDto>> targetObservable) {
                final Subscriber<ScheduleListDto> subscriber = new Subscriber<ScheduleListDto>() {

                    @Override
                    public void onCompleted() {
                        // The day list is shown only after a successful request and only when a
                        // day was passed; on failure it is skipped.
                        if (date != null) {
                            showSchedulesByDate(year, month, date);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        scheduleListView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {

                            @Override
                            public void onInternal() {
                            }

                            @Override
                            public void onRetry() {
                                loadSchedulesByMonth(year, month, date);
                            }

                            @Override
                            public void onRecycle() {
                                Observer.this.run(targetObservable);
                            }
                        });
                    }

                    @Override
                    public void onNext(ScheduleListDto dto) {
                        if (dto != null) {
                            // The marker is cached per month even when the batch is empty or
                            // missing.
                            calendarResponseTimeMap.put(mapKey, dto.responseTime);
                            if (dto.schedules != null && !dto.schedules.isEmpty()) {
                                ScheduleMethods.saveSchedules(dto.schedules);
                                updateScheduleAlarmSettings(dto.schedules);

                                // Reads the whole month back from the database and keeps only
                                // schedules whose character.join is non-null, the same condition
                                // updateScheduleAlarmSettings uses.
                                final List<ScheduleListDto.Schedule> schedules = ScheduleMethods.readSchedulesByMonth(year, month);

                                final List<ScheduleListDto.Schedule> list = new ArrayList<>();
                                for (ScheduleListDto.Schedule schedule : schedules) {
                                    if (schedule.character.join != null) {
                                        list.add(schedule);
                                    }
                                }

                                if (!list.isEmpty()) {
                                    // The start of the last kept entry becomes this month's next
                                    // start bound. When nothing is kept, the month's earlier cache
                                    // entries are left as they were and the calendar marks are not
                                    // refreshed.
                                    calendarStartTimeMap.put(mapKey, list.get(list.size() - 1).startTime);
                                    calendarScheduleMap.put(mapKey, list);

                                    updateCalendarEvents();
                                }
                            }
                        }
                    }
                };

                ObservableFunctions.call(targetObservable, subscriber);

            }
        };
        new Observer().run(observable);
    }

    /**
     * 特定の日付のスケジュールの表示切り替え
     * @param year 年
     * @param month 月
     * @param date 日
     */
    @Override
    public void showSchedulesByDate(final int year, final int month, final int date) {
        // The selection is created lazily. set(year, month, date) changes only those fields and
        // keeps the instance's time of day.
        if (selectedCalendarDate == null) {
            selectedCalendarDate = Calendar.getInstance();
        }

        selectedCalendarDate.set(year, month, date);

        long startOfDay = DateUtil.getStartOfDayTime(year, month, date);
        long endOfDay = DateUtil.getEndOfDayTime(year, month, date);

        // Keeps the cached schedules starting in [startOfDay, endOfDay). A month that is not yet
        // cached gives an empty list, which the view still receives.
        List<ScheduleListDto.Schedule> allSchedules = calendarScheduleMap.get(year + "/" + month);

        List<ScheduleListDto.Schedule> tmpSchedules = new ArrayList<>();
        if(allSchedules != null) {
            for(ScheduleListDto.Schedule schedule:allSchedules) {
                if(schedule.startTime >= startOfDay && schedule.startTime < endOfDay) {
                    tmpSchedules.add(schedule);
                }
            }
        }

        ScheduleListModel model = new ScheduleListModel(context, tmpSchedules);
        scheduleListView.showCalendarSchedules(model);
    }

    @Override
    public void refreshAddressBook() {
        // Reads the stored characters in the task's background step and hands them to the view in
        // onPostExecute. The task is registered with taskManager before it runs.
        final Task<Void, Void, List<AddressBookDto.Character>> task = new Task<>(new Task.Steps<Void, Void, List<AddressBookDto.Character>>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public List<AddressBookDto.Character> doInBackground(final Void... params) {
                final List<AddressBookDto.Character> characters = AddressBookMethods.readCharacters();
                return characters;
            }

            @Override
            public void onPostExecute(final List<AddressBookDto.Character> result) {
                scheduleListView.setCharacters(result);
            }
        });
        this.taskManager.addTask(task);
        task.execute();
    }

    @Override
    public void deleteSchedule(final String sid) {
        // Deletes on the server. Local alarm, list, calendar and badge changes follow only after
        // the server request succeeds.
        final Observable<Response<Void>> observable = ApiProvider.deleteSchedule(sid);

        class Observer {
            public void run(final Observable<Response<Void>> targetObservable) {
                // The overlay is shown on every run, including recycled ones. onError hides it,
                // and onCompleted hides it after success.
                scheduleListView.showOverlay(true);
                final Subscriber<Void> subscriber = new Subscriber<Void>() {
                    @Override
                    public void onError(final Throwable error) {
                        scheduleListView.hideOverlay();
                        scheduleListView.showErrorDialog(error, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onInternal() {
                            }

                            @Override
                            public void onRetry() {
                                deleteSchedule(sid);
                            }

                            @Override
                            public void onRecycle() {
                                Observer.this.run(targetObservable);
                            }
                        });
                    }

                    @Override
                    public void onNext(final Void aVoid) {

                        // The stored alarm setting and its alarm are dropped first, even when the
                        // schedule is not in the displayed list.
                        deleteScheduleAlarmSetting(sid);
                        final int index = IterableUtils.indexOf(displaySchedules, new Predicate<ScheduleListDto.Schedule>() {
                            @Override
                            public boolean evaluate(final ScheduleListDto.Schedule schedule) {
                                return sid.equals(schedule.sid);
                            }
                        });

                        // When the sid is not displayed (index -1), the list and calendar stay
                        // untouched.
                        if (index != -1) {
                            final ScheduleListDto.Schedule removeSchedule = displaySchedules.get(index);
                            displaySchedules.remove(index);
                            ScheduleListModel model = new ScheduleListModel(context, displaySchedules);
                            scheduleListView.showListSchedules(model);
                            removeScheduleFromCalendar(removeSchedule);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        scheduleListView.hideOverlay();

                        // The badge count is lowered by one only if this sid was counted, so
                        // deleting an unbadged schedule leaves the count alone.
                        if(NotificationBadgeMethods.isExistId(NotificationBadgeDto.TYPE_SCHEDULE, sid)) {
                            NotificationBadgeMethods.decreaseCount(NotificationBadgeDto.TYPE_SCHEDULE, 1);
                            NotificationBadgeMethods.removeBadgeId(NotificationBadgeDto.TYPE_SCHEDULE, sid);
                        }
                    }
                };
                ObservableFunctions.call(targetObservable, subscriber);
            }
        };

        new Observer().run(observable);
    }

    @Override
    public void cancelSchedule(final String sid) {
        // Passes sid both as the parent and as the one-item list of schedules to cancel.
        final Observable<Response<ScheduleDto.CancelResult>> observable = ApiProvider.cancelSchedules(sid, Collections.singletonList(sid));

        class Observer {
            public void run(final Observable<Response<ScheduleDto.CancelResult>> targetObservable) {
                scheduleListView.showOverlay(true);
                final Subscriber<ScheduleDto.CancelResult> subscriber = new Subscriber<ScheduleDto.CancelResult>() {
                    @Override
                    public void onError(final Throwable error) {
                        scheduleListView.hideOverlay();
                        scheduleListView.showErrorDialog(error, new ErrorUtil.OnErrorListener() {
                            @Override
                            public void onInternal() {
                            }

                            @Override
                            public void onRetry() {
                                cancelSchedule(sid);
                            }

                            @Override
                            public void onRecycle() {
                                Observer.this.run(targetObservable);
                            }
                        });
                    }

                    @Override
                    public void onNext(final ScheduleDto.CancelResult cancelResult) {
                        // All three fields must be present; otherwise nothing local changes,
                        // though onCompleted still hides the overlay.
                        if (cancelResult != null && cancelResult.parentSid != null && cancelResult.schedules != null) {
                            deleteScheduleAlarmSetting(sid);
                            ScheduleMethods.updateCanceled(cancelResult);

                            final int index = IterableUtils.indexOf(displaySchedules, new Predicate<ScheduleListDto.Schedule>() {
                                @Override
                                public boolean evaluate(final ScheduleListDto.Schedule schedule) {
                                    return sid.equals(schedule.sid);
                                }
                            });
                            if (index != -1) {
                                // The displayed entry is replaced by the database copy written by
                                // updateCanceled. The schedule stays in the list with its stored
                                // state rather than being removed; if that read returns null, the
                                // list is left as it was.
                                final ScheduleListDto.Schedule schedule = ScheduleMethods.readListSchedule(sid);
                                if(schedule != null){
                                    //1度DBからとってきたNullチェックをする
                                    displaySchedules.set(index, schedule);
                                    final ScheduleListModel model = new ScheduleListModel(context, displaySchedules);
                                    scheduleListView.showListSchedules(model);
                                    updateCalendarSchedules(model.schedules);
                                }

                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        scheduleListView.hideOverlay();
                    }
                };
                ObservableFunctions.call(targetObservable, subscriber);
            }
        };

        new Observer().run(observable);
    }

    @Override
    public void removeScheduleFromList(final String sid) {
        // A purely local removal, with no server call and no alarm change. The calendar cache and
        // marks are updated too.
        final int index = IterableUtils.indexOf(displaySchedules, new Predicate<ScheduleListDto.Schedule>() {
            @Override
            public boolean evaluate(final ScheduleListDto.Schedule schedule) {
                return sid.equals(schedule.sid);
            }
        });
        if (index != -1) {
            final ScheduleListDto.Schedule schedule = displaySchedules.get(index);
            displaySchedules.remove(index);
            ScheduleListModel model = new ScheduleListModel(context, displaySchedules);
            scheduleListView.showListSchedules(model);
            removeScheduleFromCalendar(schedule);
        }
    }

    @Override
    public void toggleBlockStatus(final AddressBookDto.Character character) {
        // The current isBlocked value picks the call: a blocked character is removed from the
        // block list, any other is added to it.
        final Observable<Response<BlockListDto>> observable =
                character.isBlocked.booleanValue() ? ApiProvider.deleteBlockList(Collections.singletonList(character.cid)) : ApiProvider.postBlockList(Collections.singletonList(character.cid));

        class Observer {
            public void run(final Observable<Response<BlockListDto>> targetObservable) {
                scheduleListView.showOverlay(true);
                final Subscriber<BlockListDto> subscriber = new Subscriber<BlockListDto>() {

                    @Override
                    public void onNext(final BlockListDto dto) {
                        boolean result = false;
                        // The local status flips only if the returned members confirm the request:
                        // after adding, cid must be listed; after removing, it must be absent. For
                        // example, an unblock whose response still lists cid changes nothing.
                        if (dto != null && (!character.isBlocked.booleanValue() && dto.members.contains(character.cid) ||
                                character.isBlocked.booleanValue() && !dto.members.contains(character.cid))) {
                            result = AddressBookMethods.setBlockStatus(character.cid, !character.isBlocked.booleanValue());
                        }

                        // Only a successful local write refreshes the character list on the view.
                        if (result) {
                            refreshAddressBook();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        scheduleListView.hideOverlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        scheduleListView.hideOverlay();
                        scheduleListView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {

                            @Override
                            public void onInternal() {
                            }

                            @Override
                            public void onRetry() {
                                toggleBlockStatus(character);
                            }

                            @Override
                            public void onRecycle() {
                                Observer.this.run(targetObservable);
                            }
                        });
                    }
                };
                ObservableFunctions.call(targetObservable, subscriber);
            }
        };
        new Observer().run(observable);
    }

    @Override
    public void loadCharacter(final String cid) {
        // Fetches and stores the character, then toggles its block status based on the record just
        // written.
        final Observable<Response<CharacterDto>> observable = ApiProvider.getCharacter(cid, null);

        class Observer {
            public void run(final Observable<Response<CharacterDto>> targetObservable) {
                scheduleListView.showOverlay(true);
                final Subscriber<CharacterDto> subscriber = new Subscriber<CharacterDto>() {

                    @Override
                    public void onNext(final CharacterDto dto) {
                        if (dto != null && dto.character != null) {
                            AddressBookMethods.saveCharacters(Collections.singletonList(dto.character));

                            final AddressBookDto.Character character = AddressBookMethods.readCharacter(cid);
                            toggleBlockStatus(character);
                        }
                    }

                    // Does nothing. After a successful fetch, the overlay is hidden by the
                    // toggleBlockStatus request started in onNext.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        scheduleListView.hideOverlay();
                        scheduleListView.showErrorDialog(e, new ErrorUtil.OnErrorListener() {

                            @Override
                            public void onInternal() {
                            }

                            @Override
                            public void onRetry() {
                                loadCharacter(cid);
                            }

                            @Override
                            public void onRecycle() {
                                Observer.this.run(targetObservable);
                            }
                        });
                    }
                };
                ObservableFunctions.call(targetObservable, subscriber);
            }
        };
        new Observer().run(observable);
    }

    /**
     * カレンダーからスケジュールを削除
     * @param deletedSchedule 削除するスケジュールの情報
     */
    private void removeScheduleFromCalendar(final ScheduleListDto.Schedule deletedSchedule) {
        // Uses the shared calendar to find the month key and the day of the removed schedule's
        // start.
        calendar.setTimeInMillis(deletedSchedule.startTime);
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int date = calendar.get(Calendar.DATE);

        final String mapKey = year + "/" + month;
        final List<ScheduleListDto.Schedule> models = calendarScheduleMap.get(mapKey);
        if (models != null) {
            // Matches by sid only within that month's cached list, so a schedule cached under
            // another key is not touched.
            final int index = IterableUtils.indexOf(models, new Predicate<ScheduleListDto.Schedule>() {
                @Override
                public boolean evaluate(final ScheduleListDto.Schedule schedule) {
                    return schedule.sid.equals(deletedSchedule.sid);
                }
            });
            if (index != -1) {
                models.remove(index);
                // The day list is re-rendered only if the removed schedule was on the currently
                // selected day.
                if (selectedCalendarDate != null &&
                        selectedCalendarDate.get(Calendar.YEAR) == year &&
                        selectedCalendarDate.get(Calendar.MONTH) == month &&
                        selectedCalendarDate.get(Calendar.DATE) == date) {
                    showSchedulesByDate(selectedCalendarDate.get(Calendar.YEAR), selectedCalendarDate.get(Calendar.MONTH), selectedCalendarDate.get(Calendar.DATE));
                }
                // カレンダーの表示から削除したデータをなくす必要あり
                updateCalendarEvents();
            }
        }
    }

    /**
     * スケジュール一覧もしくはカレンダーからスケジュールが更新された場合の表示更新
     * @param sid スケジュールID
     */
    @Override
    public void onScheduleUpdated(final String sid) {
        // An updated schedule that starts before the loaded window reopens history paging, so it
        // can be reached by scrolling back.
        final ScheduleDto.Schedule schedule = ScheduleMethods.readDetailSchedule(sid);
        if(schedule != null) {
            // 読み込み済みの履歴表示区間より前に更新されたものがあればそれ以前の履歴を読み込み可能にする
            if(schedule.startTime < startScheduleStartTime) {
                shouldLoadHistory = true;
                scheduleListView.enableLoadScheduleHistory(shouldLoadHistory);
            }
        }

        // Rereads from the first displayed start with the flag false. It does not apply the
        // deleted or censored filter used elsewhere and leaves lastScheduleStartTime unchanged. An
        // empty list stays empty.
        if(!displaySchedules.isEmpty()) {
            displaySchedules = ScheduleMethods.readNextSchedules(displaySchedules.get(0).startTime, rid, false);
            final ScheduleListModel model = new ScheduleListModel(context, displaySchedules);
            scheduleListView.showListSchedules(model);
        }
    }

    /**
     * スケジュールアラーム設定の更新処理
     * @param scheduleModelList 変更があったスケジュール
     */
    private void updateScheduleAlarmSettings(final List<ScheduleListDto.Schedule> scheduleModelList) {
        // Cleared on each call, so ids from an earlier batch are not cancelled again.
        cancelTargetAlarms.clear();
        for (ScheduleListDto.Schedule schedule : scheduleModelList) {
            // 自分の持っているキャラクターの参加表明済みのスケジュール以外は何もしない
            if (schedule.character.join == null) {
                continue;
            }

            // The setting is read once. handleAlarmChangedDialogs may rewrite or delete that row,
            // but the checks below still use this object, so a schedule with an existing setting
            // is never registered again in this pass.
            final ScheduleAlarmSetting alarmSetting = ScheduleAlarmSettingMethods.readScheduleAlarmSetting(schedule.sid);
            // キャンセルや開始時間の変更に応じてアラーム設定とダイアログを更新
            handleAlarmChangedDialogs(schedule, alarmSetting);

            // ルール一覧
            // 1. 削除・検閲されたものや時間が過ぎたものは通知せず、AlarmをキャンセルするListにいれる
            // 2. 時間変更された通知は通知し直す
            // 3. 初めて登録されたスケジュールは自分が発行したものかJOINしたものなら通知する
            // 4. キャンセルされた通知は通知しない Alarmをキャンセルするリストにいれる

            // 過ぎた時間は通知しない
            final boolean isDateUndefined = schedule.startTime < Calendar.getInstance().getTimeInMillis();
            // A schedule counts as the user's own when its cid matches the app's current character
            // id.
            final boolean isMyScheduler = schedule.cid.equals(SightApplication.getInstance().getMyCharacterId());
            // join is compared by unboxing; only the value 1 counts as joined, and other non-null
            // values do not.
            final boolean isParticipate = schedule.character.join == 1;
            //自分が発行したスケジュールはJOINしていなくても通知する
            boolean isRegisterAlarm = (isMyScheduler || isParticipate) && alarmSetting == null && !isDateUndefined && !schedule.canceled;

            // 削除・検閲されたものはアラーム設定を削除してキャンセル対象にする
            if (schedule.deletedAt != 0 || schedule.censoredAt != 0) {
                // Rule #1
                ScheduleAlarmSettingMethods.deleteScheduleAlarmSetting(schedule.sid);
                // Rule 1 is checked first, so a deleted or censored schedule is cancelled even if
                // it would otherwise get a new alarm.
                cancelTargetAlarms.add(schedule.sid);
            } else if (isRegisterAlarm) { // Rule #3
                // The alarm key depends on ownership: the owner setting for one's own schedules,
                // the join setting otherwise. An owner who also joined uses the owner setting.
                final int alarmKey; //alarm時間
                if (isMyScheduler) {
                    alarmKey = SettingUtil.getScheduleAlarmSetting("alarm_setting_owner_schedule");
                } else {
                    alarmKey = SettingUtil.getScheduleAlarmSetting("alarm_setting_join_schedule");
                }

                ScheduleAlarmSettingMethods.saveScheduleAlarmSetting(
                        new ScheduleAlarmSetting(schedule.sid, ScheduleUtil.calcAlarmFireAt(schedule.startTime, alarmKey), alarmKey));
                requireAlarmServiceUpdate = true;
            } else if (isDateUndefined) { // Rule #1
                // Any other past schedule has its alarm cancelled, whether or not it has a
                // setting.
                cancelTargetAlarms.add(schedule.sid);
            }
        }


        // Cancellation and the general alarm update exclude each other per batch. For example, a
        // batch with one newly joined schedule and one past schedule only cancels, and
        // requireAlarmServiceUpdate stays true until a batch with no cancellations calls
        // updateAlarm.
        if (!cancelTargetAlarms.isEmpty()) {
            AlarmUtil.cancelScheduleAlarms(context, cancelTargetAlarms);
        } else if (requireAlarmServiceUpdate) {
            requireAlarmServiceUpdate = false;
            AlarmUtil.updateAlarm(context);
        }
    }

    /**
     * アラーム変更されたスケジュールに対しての対応
     * @param schedule スケジュール
     * @param alarmSetting アラーム設定
     */
    private void handleAlarmChangedDialogs(final ScheduleListDto.Schedule schedule, final ScheduleAlarmSetting alarmSetting) {
        // Applies only to schedules that already have a setting with a non-negative fire time.
        if (alarmSetting == null || alarmSetting.fireDateTime < 0) {
            return;
        }

        final boolean isMyScheduler = schedule.cid.equals(SightApplication.getInstance().getMyCharacterId());

        // A cancelled schedule loses its setting and alarm; only non-owners get a dialog.
        if (schedule.canceled) {
            // Rule #4
            ScheduleAlarmSettingMethods.deleteScheduleAlarmSetting(schedule.sid);
            cancelTargetAlarms.add(schedule.sid);
            if (!isMyScheduler) {
                scheduleListView.addAlarmCanceledDialogByScheduleCanceled(schedule.sid, schedule.title);
            }
        } else {
            // Detects a time change by converting the stored fire time back to a start time with
            // its alarmKey and comparing it with the schedule's start. If they are equal, nothing
            // is done.
            if (!schedule.startTime.equals(ScheduleUtil.calcStartTime(alarmSetting.fireDateTime, alarmSetting.alarmKey))) { // 時間変更あり
                if (isMyScheduler) {
                    // The owner's alarm is moved without a dialog, and the id is not added to the
                    // cancel list.
                    alarmSetting.fireDateTime = ScheduleUtil.calcAlarmFireAt(schedule.startTime, alarmSetting.alarmKey);
                    ScheduleAlarmSettingMethods.saveScheduleAlarmSetting(alarmSetting);
                    requireAlarmServiceUpdate = true;
                } else {
                    // 過ぎた時間は通知しない
                    final boolean isOldDateTime = schedule.startTime < Calendar.getInstance().getTimeInMillis() && ScheduleUtil.calcStartTime(alarmSetting.fireDateTime, alarmSetting.alarmKey) < Calendar.getInstance().getTimeInMillis();
                    // isOldDateTime is true only when both the new and the previously stored start
                    // are past, and then the dialog is skipped. A joined character's alarm is
                    // moved; for any other character the setting is deleted.
                    if (schedule.character.join == 1) { // 参加予定のキャラクター
                        alarmSetting.fireDateTime = ScheduleUtil.calcAlarmFireAt(schedule.startTime, alarmSetting.alarmKey);
                        ScheduleAlarmSettingMethods.saveScheduleAlarmSetting(alarmSetting);
                        requireAlarmServiceUpdate = true;
                        if (!isOldDateTime) {
                            scheduleListView.addAlarmChangedDialogByTimeChanged(schedule.sid, schedule.title);
                        }
                    } else {
                        ScheduleAlarmSettingMethods.deleteScheduleAlarmSetting(schedule.sid);
                        if (!isOldDateTime) {
                            scheduleListView.addAlarmCanceledDialogByTimeChanged(schedule.sid, schedule.title);
                        }
                    }
                    // Every non-owner time change also cancels the current alarm. Because the
                    // cancel list is then non-empty, the updateAlarm requested above waits for a
                    // batch without cancellations.
                    cancelTargetAlarms.add(schedule.sid);
                }
            }
        }
    }

    /**
     * スケジュールのアラーム設定を削除
     * @param sid スケジュールID
     */
    private void deleteScheduleAlarmSetting(final String sid) {
        // The alarm is cancelled only when a stored setting exists; without one, nothing happens.
        final ScheduleAlarmSetting setting = ScheduleAlarmSettingMethods.readScheduleAlarmSetting(sid);

        if (setting != null) {
            ScheduleAlarmSettingMethods.deleteScheduleAlarmSetting(sid);
            AlarmUtil.cancelScheduleAlarm(context, sid);
        }
    }

    @Override
    public void loadNotificationBadgeList() {
        // A failure is only logged. A null list leaves the stored badges unchanged.
        ObservableFunctions.call(ApiProvider.getNotificationBadgeList(NotificationBadgeDto.TYPE_SCHEDULE), new Subscriber<NotificationBadgeDto.BadgeList>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.d("ScheduleListPresent", "バッジリスト取得失敗:" + e.getMessage());
            }

            @Override
            public void onNext(NotificationBadgeDto.BadgeList badgeList) {
                if(badgeList != null) {
                    NotificationBadgeMethods.saveBadgeCount(badgeList);
                    NotificationBadgeMethods.saveBadgeIds(NotificationBadgeDto.TYPE_SCHEDULE, badgeList.idList);
                }
            }
        });
    }

    /**
     * APIのポーリングを止める
     */
    @Override
    public void stopPolling() {
        // Does nothing before startPolling. The field keeps the unsubscribed subscription
        // afterwards.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}

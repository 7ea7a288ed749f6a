/*
 * Shows the user's schedules in three tabbed lists (all, invited, leader) and, when no chat room
 * id is given, a month calendar with a per-day list. User actions and lifecycle events go to a
 * ScheduleListPresenter, which calls back through the contract view methods such as
 * showListSchedules, showCalendarSchedules and showCalendarEvents. Each list update filters the
 * model once per tab, counts new items for the tab badges, rebuilds the sid-to-alarm map and shows
 * the queued alarm-change dialogs one after another. Polling stops in onPause and onStop and
 * restarts in onResume from the second resume on, or from the network alert's retry while not
 * paused. Results from the detail and settings screens come back through onActivityResult and
 * either remove a schedule or refresh the list.
 */
package com.quanefen.sight.view;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.NotificationKey;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.CalendarDecorator;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.NetworkStatusAlert;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.ui.app.ViewPagerAdapter;
import com.quanefen.sight.common.util.DateUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.contract.ScheduleListContract;
import com.quanefen.sight.db.methods.ScheduleAlarmSettingMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ScheduleListDto;
import com.quanefen.sight.dto.activity.ScheduleSettingsIntentDto;
import com.quanefen.sight.dto.app.ScheduleAlarm;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.model.ScheduleAlarmSetting;
import com.quanefen.sight.model.ScheduleListModel;
import com.quanefen.sight.presenter.ScheduleListPresenter;
import com.quanefen.sight.view.adapter.ScheduleListAdapter;
import com.quanefen.sight.view.fragment.ScheduleListFragment;
import com.quanefen.sight.view.util.ErrorUtil;
import com.quanefen.sight.view.util.ImageUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Serves both as the contract view the presenter drives and as the child-click listener given to
 * every list fragment and to the calendar adapter, so item actions from either view reach the same
 * handlers.
 */
public class ScheduleListActivity extends TabbedBaseActivity implements ScheduleListContract.View, ScheduleListAdapter.OnChildClickListener {

    /**
     * Tab indices double as fragmentMap keys, ViewPager positions and TabLayout positions, so
     * their values must match the order the pages and tab titles are added in setupListLayout.
     */
    public static final int TAB_ALL = 0;
    public static final int TAB_INVITED = 1;
    public static final int TAB_LEADER = 2;

    /**
     * Initial tab, read from the TAB_IDX extra with TAB_ALL as default.
     */
    private Integer tabIdx;
    /**
     * Chat room id from the RID extra; null means the general view with the calendar, non-null
     * hides the view switcher and skips calendar setup, leaving every calendar field null.
     */
    private String rid;
    /**
     * Participant ids from the intent, forwarded unchanged to the create screen; may be null when
     * the extra is absent.
     */
    private ArrayList<String> participantIds;
    private ScheduleListContract.UserActions scheduleListPresenter;
    /**
     * False until the first onResume, so the first resume neither refreshes the address book nor
     * starts polling.
     */
    private boolean isAlreadyLoaded;
    /**
     * Set on the first switch to the calendar so the initial month load and today selection happen
     * only once.
     */
    private boolean hasDisplayedCalendar = false;
    /**
     * Badge cap; a new-item count above it shows the over-number format instead of the count.
     */
    private int maxDisplayNewScheduleCount;
    /**
     * LinkedHashMap keeps insertion order TAB_ALL, TAB_INVITED, TAB_LEADER, which is also the
     * order pages are added to the adapter and the order every loop over this map visits the tabs.
     */
    private Map<Integer, Fragment> fragmentMap;
    /**
     * Midnight of the day onCreate ran, in milliseconds; computed once and used as the lower
     * start-time bound in getNewItemsCount.
     */
    private long startOfToday;
    /**
     * Queue of pending alarm dialogs keyed by position 0..n-1, each value a single-entry map from
     * sid to its dialog builder; new entries are stored under the current size, so positions stay
     * contiguous.
     */
    private SparseArray<Map<String, SightDialogBuilder>> alarmSettingChangedDialogs = new SparseArray<>();
    // リスト画面用
    private LinearLayout listLayout;
    // カレンダー画面用
    private RelativeLayout calendarLayout;
    private MaterialCalendarView calendarView;
    private CalendarDecorator calendarDecorator;
    private TextView calendarMonthTextView;
    private TextView calendarDateTextView;
    private ExpandableListView calendarScheduleListView;
    private ScheduleListAdapter calendarScheduleListAdapter;
    /**
     * Available alarm choices from DataStorage, searched by key when building scheduleAlarmMap.
     */
    private List<ScheduleAlarm> scheduleAlarms = new ArrayList<>();
    /**
     * Sid-to-alarm map rebuilt on every list or calendar update and handed to the fragments and
     * the calendar adapter.
     */
    private Map<String, ScheduleAlarm> scheduleAlarmMap = new HashMap<>();
    /**
     * Lets the network alert's retry start polling only while the activity is in the foreground.
     */
    private boolean isPaused = false;
    /**
     * Moment of the last showListSchedules call; cutoff for new-item counts and passed to
     * fragments and the calendar adapter, staying 0 until the first list arrives.
     */
    private long displayTime = 0L;

    // オーバーライドメソッド

    /**
     * 画面生成
     *
     * @param savedInstanceState 保持しているインスタンス状態
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the activity is already finishing after the base class setup, nothing else is built,
        // including the presenter.
        if (isFinishing()) {
            return;
        }

        // Loaded before the presenter exists, so any callback that builds scheduleAlarmMap already
        // has the alarm list.
        scheduleAlarms = DataStorage.getInstance().getScheduleAlarms();

        // 本日の開始時刻を取得
        Calendar today = Calendar.getInstance();
        this.startOfToday = DateUtil.getStartOfDayTime(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

        // IDを取得
        this.rid = getIntent().getStringExtra("RID");
        // The extras read here are all optional; a missing RID gives null and switches the screen
        // into general mode.
        this.participantIds = getIntent().getStringArrayListExtra("PARTICIPANT_IDS");
        // 各タブのインデックスを取得
        this.tabIdx = getIntent().getIntExtra("TAB_IDX", TAB_ALL);
        this.maxDisplayNewScheduleCount = DataStorage.getInstance().getAppDefineInteger("SCHEDULE_UPDATE_BADGE_MAX");

        // レイアウトを設定
        setContentView(R.layout.activity_schedule_list);
        // Must follow setContentView because it looks up view_pager; the scroll listener reads the
        // presenter field only when fired, so building fragments before the presenter is fine.
        setupListLayout();

        // Calendar views are wired only in general mode; the toggle buttons set up in setActionBar
        // follow the same condition.
        if (this.rid == null) {
            setupCalendarLayout();
        }

        setActionBar();

        // The task manager is shared with the presenter, which also receives this activity both as
        // context and as its view.
        this.taskManager = new TaskManager();
        this.scheduleListPresenter = new ScheduleListPresenter(this, this, this.taskManager, this.rid);
        this.scheduleListPresenter.prepare();

        NetworkStatusAlert networkStatusAlert = findViewById(R.id.alert_network_status);
        networkStatusAlert.attachListener(new NetworkStatusAlert.OnNetworkChangeListener() {
            @Override
            public void onRetry() {
                // 再試行ボタン押下イベント
                // ポーリング開始
                if (!isPaused) {
                    // Retry restarts polling only when the activity is not paused, otherwise
                    // onResume will start it.
                    scheduleListPresenter.startPolling();
                }
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * 停止
     */
    @Override
    protected void onPause() {
        super.onPause();

        // The flag is raised before polling stops so a retry arriving now does not restart it.
        isPaused = true;
        // ポーリングを停止
        scheduleListPresenter.stopPolling();
    }

    /**
     * 再開
     */
    @Override
    protected void onResume() {
        super.onResume();

        isPaused = false;
        // 2回目以降の再開時
        if (isAlreadyLoaded) {
            // アドレス帳リストを更新
            scheduleListPresenter.refreshAddressBook();
            // ポーリング開始
            scheduleListPresenter.startPolling();
        } else {
            isAlreadyLoaded = true;
        }

        // Badge data is reloaded on every resume, including the first.
        scheduleListPresenter.loadNotificationBadgeList();
    }

    /**
     * 遷移先から戻ってきたときの処理
     *
     * @param requestCode リクエストコード
     * @param resultCode  リザルトコード
     * @param data        インテント
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 0 that carries data is handled; any other code or a null intent
        // returns right away.
        if (resultCode != 0 || data == null) {
            // 遷移元画面から問題なく戻ってきた場合以外は、何もしない
            return;
        }
        String sid = data.getStringExtra("SID");
        // Dispatches on the ACTIVITY_NAME extra; names other than the two below are ignored.
        switch (data.getStringExtra("ACTIVITY_NAME")) {
            case "ScheduleDetailActivity":
                // A deleted schedule is dropped from the list; otherwise, if its alarm changed,
                // the whole list is refreshed first and then the single schedule is updated.
                if (data.getBooleanExtra("DELETED", false)) {
                    // 削除された場合
                    scheduleListPresenter.removeScheduleFromList(sid);
                } else {
                    if (data.getBooleanExtra("ALARM_CHANGED", false)) {
                        scheduleListPresenter.updateScheduleListOnPush();
                    }
                    scheduleListPresenter.onScheduleUpdated(sid);
                }
                break;
            case "ScheduleSettingsActivity":
                // A schedule whose start time was edited is removed from the current list rather
                // than updated in place.
                if (data.getBooleanExtra("START_TIME_CHANGED", false)) {
                    // 開始時刻が変更された場合、一覧から消す
                    scheduleListPresenter.removeScheduleFromList(sid);
                }
                break;
        }
    }

    /**
     * リスト画面の構築
     */
    private void setupListLayout() {
        final ViewPager viewPager = findViewById(R.id.view_pager);
        final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // A limit of 2 keeps both neighbours of any page alive, so with three tabs every fragment
        // stays created and can receive list updates.
        viewPager.setOffscreenPageLimit(2);

        // One listener is shared by all three fragments; scrolling to the end of any tab asks the
        // presenter for older history.
        final ScheduleListFragment.OnScrollListener onScrollListener = new ScheduleListFragment.OnScrollListener() {
            @Override
            public void onLoadScheduleHistory() {
                scheduleListPresenter.loadScheduleHistory();
            }
        };

        // 全て
        fragmentMap = new LinkedHashMap<>();
        // Every fragment gets the same room id and this activity as its click listener; only the
        // filtering in getDisplayGroups makes the tabs differ.
        fragmentMap.put(TAB_ALL, ScheduleListFragment.newInstance(rid, this, onScrollListener));
        // 参加
        fragmentMap.put(TAB_INVITED, ScheduleListFragment.newInstance(rid, this, onScrollListener));
        // 主催
        fragmentMap.put(TAB_LEADER, ScheduleListFragment.newInstance(rid, this, onScrollListener));

        for (Map.Entry<Integer, Fragment> entry : fragmentMap.entrySet()) {
            // Page titles are the tab indices as strings; visible titles come from the TabData
            // list below.
            adapter.addFragment(entry.getValue(), String.valueOf(entry.getKey()));
        }
        viewPager.setAdapter(adapter);
        // The three titles must stay in the same order as the fragments so tab positions map to
        // the right page.
        setupTabs(viewPager, new ArrayList<TabData>(Arrays.asList(
                new TabData(null, null, R.string.s001_schedule_tab_all),
                new TabData(null, null, R.string.s001_schedule_tab_request),
                new TabData(null, null, R.string.s001_schedule_tab_owner)
        )));

        // Opens the tab requested by the intent extra.
        viewPager.setCurrentItem(tabIdx);
    }

    /**
     * カレンダー画面の構築
     */
    private void setupCalendarLayout() {
        FrameLayout dateHeaderLayout = findViewById(R.id.header_calendar_date);

        calendarDateTextView = dateHeaderLayout.findViewById(R.id.txt_header);
        calendarMonthTextView = findViewById(R.id.txt_calendar_month);

        calendarView = findViewById(R.id.view_calendar);
        // The library's own month bar is hidden because the month is shown in
        // calendarMonthTextView instead.
        calendarView.setTopbarVisible(false);

        calendarDecorator = new CalendarDecorator(this);
        calendarView.addDecorator(calendarDecorator);
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // The selected day's time in milliseconds is the single argument for the date
                // header format.
                calendarDateTextView.setText(ResourceUtil.getString(ScheduleListActivity.this, "format_calendar_selected_date", null, Collections.singletonList(date.getDate().getTime())));
                scheduleListPresenter.showSchedulesByDate(date.getYear(), date.getMonth(), date.getDay());
            }
        });
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                calendarMonthTextView.setText(ResourceUtil.getString(ScheduleListActivity.this, "format_calendar_month", null, Collections.singletonList(date.getDate().getTime())));
                // Month change loads that month's schedules with no day, whereas the first
                // calendar display passes today's day.
                scheduleListPresenter.loadSchedulesByMonth(date.getYear(), date.getMonth(), null);
            }
        });

        QUANEFENAppIcon todayButton = findViewById(R.id.btn_today);
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Today button moves both the selection and the visible month to now, updates the
                // header and shows today's schedules.
                Calendar now = Calendar.getInstance();
                calendarView.setSelectedDate(now);
                calendarView.setCurrentDate(now.getTime());
                calendarDateTextView.setText(ResourceUtil.getString(ScheduleListActivity.this, "format_calendar_selected_date", null, Collections.singletonList(now.getTimeInMillis())));
                scheduleListPresenter.showSchedulesByDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            }
        });

        calendarScheduleListView = findViewById(R.id.expandable_calendar_schedule_list);
        // The calendar day list uses its own adapter with this activity as click listener,
        // separate from the tab fragments.
        calendarScheduleListAdapter = new ScheduleListAdapter(this, this, false);
        calendarScheduleListView.setAdapter(calendarScheduleListAdapter);
    }

    /**
     * ActionBarの設定
     */
    private void setActionBar() {
        // 中央のテキスト設定
        setActionBarTitle(R.string.s001_title);

        // The guide URL is resolved once when the action bar is built.
        final String guideLink  = UrlProvider.getInstance().getAppGuideWebView(this);
        // タイトル長押しでガイドを表示
        setActionBarTitleLongClick(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getCommonWebView().show(guideLink,"guide");
                // Returning true consumes the long click so no ordinary click follows.
                return true;
            }
        });
        listLayout = findViewById(R.id.layout_list);
        calendarLayout = findViewById(R.id.layout_calendar);
        LinearLayout customView = (LinearLayout) getLayoutInflater().inflate(R.layout.action_schedule_list, null);
        final ViewSwitcher viewSwitcher = customView.findViewById(R.id.view_switcher);
        // The list/calendar switcher is shown only in general mode, where the calendar views
        // exist.
        viewSwitcher.setVisibility(rid == null ? View.VISIBLE : View.GONE);

        // 右ボタン設定
        setAction(customView);

        // Create passes the room id and participants so a new schedule opened from a room is tied
        // to it; it is started without a result, so onActivityResult does not see it.
        QUANEFENAppIcon createButton = customView.findViewById(R.id.btn_create);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // スケジュール作成画面へ遷移
                Intent intent = new Intent(ScheduleListActivity.this, ScheduleSettingsActivity.class);
                ScheduleSettingsIntentDto dto = new ScheduleSettingsIntentDto();
                dto.chatRoomId = rid;
                dto.participantIds = participantIds;
                intent.putExtra(ScheduleSettingsActivity.INTENT_DATA, dto);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
            }
        });

        if (rid == null) {
            QUANEFENAppIcon gridViewButton = customView.findViewById(R.id.btn_grid_view);
            gridViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First display fills both headers with now, loads the current month with
                    // today's day and selects today.
                    if (!hasDisplayedCalendar) {
                        Calendar now = Calendar.getInstance();
                        calendarMonthTextView.setText(ResourceUtil.getString(ScheduleListActivity.this, "format_calendar_month", null, Collections.singletonList(now.getTimeInMillis())));
                        calendarDateTextView.setText(ResourceUtil.getString(ScheduleListActivity.this, "format_calendar_selected_date", null, Collections.singletonList(now.getTimeInMillis())));
                        scheduleListPresenter.loadSchedulesByMonth(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                        calendarView.setSelectedDate(now);
                        calendarView.setCurrentDate(now.getTime());
                        hasDisplayedCalendar = true;
                    }
                    listLayout.setVisibility(View.GONE);
                    calendarLayout.setVisibility(View.VISIBLE);
                    // Flips the switcher to its next child; the list button flips it back with
                    // showPrevious.
                    viewSwitcher.showNext();
                }
            });

            QUANEFENAppIcon listViewButton = customView.findViewById(R.id.btn_list_view);
            listViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listLayout.setVisibility(View.VISIBLE);
                    calendarLayout.setVisibility(View.GONE);
                    viewSwitcher.showPrevious();
                }
            });
        }
    }

    @Override
    public void showListSchedules(ScheduleListModel scheduleList) {
        // Stamped before counting so the new-item cutoff and the fragments share the same display
        // moment.
        displayTime = Calendar.getInstance().getTimeInMillis();
        // リストを更新
        for (Map.Entry<Integer, Fragment> entry : fragmentMap.entrySet()) {
            // Each tab gets its own filtered copy of the groups.
            List<ScheduleListModel.ScheduleListGroupItem> newScheduleListGroups = getDisplayGroups(scheduleList, entry.getKey());
            // 新規の予定数を取得
            int newScheduleCount = getNewItemsCount(entry.getKey(), newScheduleListGroups);

            // タブのバッジを更新(参加タブは背景色なし)
            TabLayout.Tab tab = tabLayout.getTabAt(entry.getKey());
            if (tab != null && tab.getCustomView() != null) {
                TextView countTextView = tab.getCustomView().findViewById(R.id.txt_count);
                if (countTextView != null) {
                    // With a cap of 99 and 120 new items the badge shows the over-number format
                    // filled with 99; with 0 the badge is hidden.
                    countTextView.setText(newScheduleCount > maxDisplayNewScheduleCount ?
                            ResourceUtil.getString(this, "format_badge_over_num", Collections.singletonList(String.valueOf(maxDisplayNewScheduleCount))) : String.valueOf(newScheduleCount));
                    countTextView.setVisibility(newScheduleCount == 0 ? View.GONE : View.VISIBLE);
                    // The invited tab's badge gets a transparent background, the others the
                    // theme's alert badge colour.
                    ImageUtil.setBackgroundTint(this, countTextView,
                            entry.getKey() == TAB_INVITED ? android.R.color.transparent : ResourceUtil.getAttribute(this, "BadgeAlertBgColor"));
                }
            }

            // The alarm map is rebuilt from the stored settings before each fragment receives its
            // groups.
            setScheduleAlarmSettingMap(scheduleList);
            ((ScheduleListFragment) entry.getValue()).setScheduleListGroups(newScheduleListGroups, scheduleAlarmMap, displayTime);
            // アラーム変更ダイアログを表示
            handleShowingAlarmChangedDialogs();
        }
    }

    @Override
    public void addAlarmCanceledDialogByTimeChanged(String sid, String msg) {
        // The three add methods differ only in the dialog tag passed on.
        addAlarmSettingChangedDialog(sid, msg, "Schedule_Alarm_Delete_Confirm_Changed");
    }

    @Override
    public void addAlarmChangedDialogByTimeChanged(String sid, String msg) {
        addAlarmSettingChangedDialog(sid, msg, "Schedule_Alarm_Update_Confirm_Changed");
    }

    @Override
    public void addAlarmCanceledDialogByScheduleCanceled(String sid, String msg) {
        addAlarmSettingChangedDialog(sid, msg, "Schedule_Alarm_Delete_Confirm_Canceled");
    }

    /**
     * アラーム変更がかかった予定をリストに保持する
     * ※同じsidの場合は保持しない
     *
     * @param sid 予定ID
     * @param msg 表示をするメッセージ
     */
    private void addAlarmSettingChangedDialog(final String sid, String msg, String tag) {
        // Position the new dialog takes if added; for example, with two dialogs queued it becomes
        // 2, and its main button then looks for position 3.
        final int index = alarmSettingChangedDialogs.size();
        SightDialog dialog = DataStorage.getInstance().getDialogByTag(tag);
        Map<String, List<String>> msgConvertMap = new HashMap<>();
        // The message replaces the MessageMain placeholder of the dialog definition found by tag.
        msgConvertMap.put("MessageMain", Collections.singletonList(msg));
        final SightDialogBuilder builder = new SightDialogBuilder(this, dialog, msgConvertMap);
        // Main button dismisses this dialog and shows the one at the next position; when none
        // exists the whole queue is cleared.
        builder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                // 残っているダイアログがあれば表示する
                Map<String, SightDialogBuilder> stepDialog = alarmSettingChangedDialogs.get(index + 1);
                if (stepDialog != null) {
                    Iterator<Map.Entry<String, SightDialogBuilder>> it = stepDialog.entrySet().iterator();
                    // Each inner map holds exactly one entry, so next() yields its builder.
                    Map.Entry<String, SightDialogBuilder> entry = it.next();
                    SightDialogBuilder nextBuilder = entry.getValue();
                    if (nextBuilder != null) {
                        nextBuilder.show();
                    }
                } else {
                    // 最後のダイアログが表示されて閉じた場合、リストを空にする
                    alarmSettingChangedDialogs.clear();
                }
            }
        });
        // Sub button drops every pending dialog and opens the schedule's detail screen.
        builder.setSubButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                // ダイアログリストを空にする
                alarmSettingChangedDialogs.clear();
                // 予定詳細へ遷移
                onNavigateToScheduleDetail(sid);
            }
        });

        // sidの重複チェック
        boolean isDuplicate = false;
        // Compares the sid with the single key at every queued position; a duplicate's freshly
        // built dialog is discarded.
        for (int i = 0; i < index; i++) {
            Iterator<Map.Entry<String, SightDialogBuilder>> it = alarmSettingChangedDialogs.get(i).entrySet().iterator();
            Map.Entry<String, SightDialogBuilder> entry = it.next();
            if (entry.getKey().equals(sid)) {
                isDuplicate = true;
                break;
            }
        }

        // 重複してなければリストに追加
        if (!isDuplicate) {
            Map<String, SightDialogBuilder> innerMap = new HashMap<>();
            innerMap.put(sid, builder);
            alarmSettingChangedDialogs.put(index, innerMap);
        }
    }

    /**
     * 各一覧画面に対して、リストが更新された場合に表示する必要があるダイアログのチェックを行う
     */
    private void handleShowingAlarmChangedDialogs() {
        // Only the dialog at position 0 is shown here.
        if (alarmSettingChangedDialogs.size() > 0) {
            Iterator<Map.Entry<String, SightDialogBuilder>> it = alarmSettingChangedDialogs.get(0).entrySet().iterator();
            Map.Entry<String, SightDialogBuilder> entry = it.next();
            SightDialogBuilder builder = entry.getValue();
            builder.show();
        }
    }

    /**
     * Rebuilds the shared map from scratch: for each schedule with a stored alarm setting, finds
     * the alarm whose key matches the setting.
     */
    private void setScheduleAlarmSettingMap(ScheduleListModel scheduleList) {
        scheduleAlarmMap.clear();
        List<ScheduleAlarmSetting> scheduleAlarmSettingList = ScheduleAlarmSettingMethods.readScheduleAlarmSettings();
        for (final ScheduleListDto.Schedule schedule : scheduleList.schedules) {
            for (final ScheduleAlarmSetting scheduleAlarmSetting : scheduleAlarmSettingList) {
                if (schedule.sid.equals(scheduleAlarmSetting.sid)) {
                    // IterableUtils.find returns null when no alarm matches, so such a sid is
                    // stored with a null alarm; a later setting with the same sid overwrites an
                    // earlier one.
                    ScheduleAlarm scheduleAlarm = IterableUtils.find(scheduleAlarms, new Predicate<ScheduleAlarm>() {
                        @Override
                        public boolean evaluate(ScheduleAlarm scheduleAlarm) {
                            return scheduleAlarm.key == scheduleAlarmSetting.alarmKey;
                        }
                    });
                    scheduleAlarmMap.put(schedule.sid, scheduleAlarm);
                }
            }
        }
    }

    /**
     * 新着数(参加者更新数)を数える
     *
     * @param index      タブインデックス
     * @param scheduleListGroups カテゴリごとの予定グループリスト
     * @return int 新着数
     */
    private int getNewItemsCount(int index, List<ScheduleListModel.ScheduleListGroupItem> scheduleListGroups) {
        // Counts schedules across all groups that pass the new-item test below.
        int count = 0;
        for (ScheduleListModel.ScheduleListGroupItem scheduleListGroup : scheduleListGroups) {
            for (ScheduleListDto.Schedule schedule : scheduleListGroup.schedules) {
                // 非表示判定
                if (schedule.startTime > startOfToday
                        && schedule.character.join != null
                        // 参加人数が1人以下の予定は対象外
                        && schedule.joinStatus.getMemberCount() > 1
                        && (index != TAB_INVITED
                        // 開始時刻を過ぎた予定は常に対象外
                        ? schedule.startTime > displayTime
                        && schedule.updatedAt > schedule.lastViewed
                        // 休み以外／中止以外／自分以外／参加／一緒に行き
                        : !schedule.closed && !schedule.canceled
                        && !schedule.cid.equals(((SightApplication) getApplicationContext()).getMyCharacterId())
                        && (schedule.character.join == 0 || schedule.character.join == 3))) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 選択種別に応じて表示対象のグループリストを取得する
     *
     * @param scheduleList 予定リスト
     * @param categoryIdx  タブインデックス
     * @return List スケジュールグループリスト
     */
    private List<ScheduleListModel.ScheduleListGroupItem> getDisplayGroups(ScheduleListModel scheduleList, int categoryIdx) {
        // Groups keep their date label, and a group left with no schedules after filtering is
        // dropped.
        List<ScheduleListModel.ScheduleListGroupItem> groups = new ArrayList<>();

        // 該当する予定のみ抜き出して返す
        switch (categoryIdx) {
            // Same own-participation test as the invited branch of getNewItemsCount, without the
            // time conditions.
            case TAB_INVITED:
                // 参加
                for (ScheduleListModel.ScheduleListGroupItem scheduleListGroup : scheduleList.scheduleListGroups) {
                    List<ScheduleListDto.Schedule> schedules = new ArrayList<>();
                    for (ScheduleListDto.Schedule schedule : scheduleListGroup.schedules) {
                        // 休み以外／中止以外／自分以外／参加種別が 参加／一緒に行き
                        if (!schedule.closed && !schedule.canceled
                                && !schedule.cid.equals(((SightApplication) getApplicationContext()).getMyCharacterId())
                                && schedule.character.join != null
                                && (schedule.character.join == 0 || schedule.character.join == 3)) {
                            schedules.add(schedule);
                        }
                    }
                    if (!schedules.isEmpty()) {
                        groups.add(new ScheduleListModel.ScheduleListGroupItem(
                                scheduleListGroup.dateLabel,
                                schedules
                        ));
                    }
                }
                break;
            case TAB_LEADER:
                // 主催
                // 本人が代表者の予定をフィルタリング
                for (ScheduleListModel.ScheduleListGroupItem scheduleListGroup : scheduleList.scheduleListGroups) {
                    List<ScheduleListDto.Schedule> schedules = new ArrayList<>();
                    for (ScheduleListDto.Schedule schedule : scheduleListGroup.schedules) {
                        // Leader tab keeps only schedules whose cid equals the user's own
                        // character id.
                        if (schedule.cid.equals(((SightApplication) getApplicationContext()).getMyCharacterId())) {
                            schedules.add(schedule);
                        }
                    }
                    if (!schedules.isEmpty()) {
                        groups.add(new ScheduleListModel.ScheduleListGroupItem(
                                scheduleListGroup.dateLabel,
                                schedules
                        ));
                    }
                }
                break;
            case TAB_ALL:
                // 全て
                for (ScheduleListModel.ScheduleListGroupItem scheduleListGroup : scheduleList.scheduleListGroups) {
                    List<ScheduleListDto.Schedule> schedules = new ArrayList<>();
                    for (ScheduleListDto.Schedule schedule : scheduleListGroup.schedules) {
                        // チャットルーム以外の予定の場合
                        if ((rid == null && schedule.character.join != null)
                                // チャットルーム予定の場合
                                || (rid != null && (schedule.character.join != null || !schedule.canceled))) {
                            schedules.add(schedule);
                        }
                    }
                    if (!schedules.isEmpty()) {
                        groups.add(new ScheduleListModel.ScheduleListGroupItem(
                                scheduleListGroup.dateLabel,
                                schedules
                        ));
                    }
                }
                break;
        }
        return groups;
    }

    @Override
    public void enableLoadScheduleHistory(boolean enable) {
        // Enables or disables history loading on all three fragments together.
        for (Map.Entry<Integer, Fragment> entry : fragmentMap.entrySet()) {
            ((ScheduleListFragment) entry.getValue()).enableLoadScheduleHistory(enable);
        }
    }

    @Override
    public void showCalendarSchedules(ScheduleListModel scheduleList) {
        // リストを更新
        TextView emptyScheduleTextView = calendarLayout.findViewById(R.id.txt_empty_schedule);

        // The empty message shows only when the day has no groups.
        emptyScheduleTextView.setVisibility(scheduleList.scheduleListGroups.isEmpty() ? View.VISIBLE : View.GONE);
        setScheduleAlarmSettingMap(scheduleList);
        // Uses the map just rebuilt and displayTime from the last list display.
        calendarScheduleListAdapter.setScheduleListGroupsAndRefresh(scheduleList.scheduleListGroups, scheduleAlarmMap, displayTime);

        // 全グループを展開しておく
        for (int i = 0; i < calendarScheduleListAdapter.getGroupCount(); i++) {
            calendarScheduleListView.expandGroup(i);
        }

        // 絶対に閉じれないように
        calendarScheduleListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                return true;
            }
        });
    }

    @Override
    public void showCalendarEvents(HashSet<CalendarDay> eventDays) {
        // The decorator only marks days after invalidateDecorators forces a redraw.
        calendarDecorator.setDates(eventDays);

        // デコレーターを再描画
        calendarView.invalidateDecorators();
    }

    @Override
    public void setCharacters(List<AddressBookDto.Character> characters) {
        // The calendar adapter exists only in general mode; the fragments always receive the
        // characters.
        if (rid == null) {
            calendarScheduleListAdapter.setAddressBookCharacters(characters);
        }
        for (Map.Entry<Integer, Fragment> entry : fragmentMap.entrySet()) {
            ((ScheduleListFragment) entry.getValue()).setCharacters(characters);
        }
    }

    @Override
    public void updateScheduleListOnPush(final Map<String, String> data) {
        // A null payload falls through to a full list refresh.
        if (data != null) {
            // 通知プッシュのbody_loc_keyにより処理を振り分け
            if (data.get("body_loc_key").equals(NotificationKey.PU023_MESSAGE_BODY)) {
                // 通知プッシュデータで「予定の時間が変更されました」のbody_loc_keyを受け取った場合
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scheduleListPresenter.updateScheduleOnPushForStartTimeChanged(data.get("sid"));
                    }
                });
                return;
            }
        }
        // 通知プッシュデータの場合以外
        // または「予定の時間が変更されました」以外の通知プッシュデータの場合
        scheduleListPresenter.updateScheduleListOnPush();
    }

    @Override
    public void showNetworkStatus(int code) {
        NetworkStatusAlert networkStatusAlert = findViewById(R.id.alert_network_status);
        networkStatusAlert.setNetworkStatus(code);
    }

    // 予定リストアイテム押下

    /**
     * 予定詳細へ遷移
     *
     * @param sid 予定ID
     */
    @Override
    public void onNavigateToScheduleDetail(String sid) {
        // Opened for a result so onActivityResult can react to the DELETED and ALARM_CHANGED
        // flags.
        Intent intent = new Intent(this, ScheduleDetailActivity.class);
        intent.putExtra("SID", sid);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    /**
     * 編集
     *
     * @param schedule 予定
     */
    @Override
    public void onEditSchedule(final ScheduleListDto.Schedule schedule) {
        // オフライン判定
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // A null active network also counts as offline.
        if (networkInfo == null || !networkInfo.isConnected()) {
            // Offline shows an error dialog whose retry and recycle actions both run the same
            // connectivity check again.
            showErrorDialog("APP_ERROR_OFFLINE", new ErrorUtil.OnErrorListener() {
                @Override
                public void onRetry() {
                    onEditSchedule(schedule);
                }

                @Override
                public void onRecycle() {
                    onEditSchedule(schedule);
                }

                @Override
                public void onInternal() {
                }
            });
        } else {
            performEditSchedule(schedule);
        }
    }

    private void performEditSchedule(final ScheduleListDto.Schedule schedule) {
        // Repeating schedules need confirmation first; only the dialog's main button continues to
        // the edit screen.
        if (schedule.repetition) {
            SightDialog dialog = DataStorage.getInstance().getDialogByTag("Schedule_Repeat_Edit_Single_Confirm");
            SightDialogBuilder builder = new SightDialogBuilder(this, dialog, null);

            builder.setMainButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startScheduleSettingsActivity(schedule);
                }
            });

            builder.show();
        } else {
            startScheduleSettingsActivity(schedule);
        }
    }

    private void startScheduleSettingsActivity(ScheduleListDto.Schedule schedule) {
        Intent intent = new Intent(ScheduleListActivity.this, ScheduleSettingsActivity.class);

        ScheduleSettingsIntentDto dto = new ScheduleSettingsIntentDto();
        dto.isEdit = true;
        dto.scheduleId = schedule.sid;
        // Set for repeating schedules, matching the single-occurrence confirmation shown before.
        dto.isIndependent = schedule.repetition;

        intent.putExtra(ScheduleSettingsActivity.INTENT_DATA, dto);
        // Started for a result so a START_TIME_CHANGED flag can remove the schedule from the list.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    /**
     * 参加をやめる
     *
     * @param scheduleId 予定ID
     */
    @Override
    public void onCancelSchedule(String scheduleId) {
        scheduleListPresenter.cancelSchedule(scheduleId);
    }

    /**
     * ブロック
     *
     * @param character ブロック状態を反転させるattendee(CharacterまたはSchedule)
     * @param schedule  ブロック状態を反転させるattendee(CharacterまたはSchedule)
     */
    @Override
    public void onToggleBlockStatus(AddressBookDto.Character character, ScheduleListDto.Schedule schedule) {
        // A character takes precedence; with only a schedule its owner is loaded first; with both
        // null nothing happens.
        if (character != null) {
            // Characterを渡された場合はそのままAPIを呼び出す
            scheduleListPresenter.toggleBlockStatus(character);
        } else if (schedule != null) {
            // Scheduleを渡された場合はCharacter取得APIを呼び出す
            scheduleListPresenter.loadCharacter(schedule.cid);
        }
    }

    /**
     * 通報
     *
     * @param schedule スケジュール
     */
    @Override
    public void onReport(ScheduleListDto.Schedule schedule) {
        Intent intent = new Intent(ScheduleListActivity.this, ReportEditActivity.class);
        // The report screen gets both the schedule id and the whole schedule object.
        intent.putExtra("ID", schedule.sid);
        intent.putExtra("LIST_SCHEDULE", schedule);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
    }

    @Override
    public void onDeleteSchedule(String scheduleId) {
        scheduleListPresenter.deleteSchedule(scheduleId);
    }

    /**
     * 終了
     */
    @Override
    protected void onStop() {
        super.onStop();
        // onCreate can return before the presenter is created, so the stop path checks for null.
        if (scheduleListPresenter != null) {
            // ポーリング停止
            scheduleListPresenter.stopPolling();
        }
    }
}

/*
 * Runs the screen for creating, copying or editing a schedule. It reads a
 * ScheduleSettingsIntentDto and fills the name, detail, category, start time, duration,
 * repetition, participant and sharing controls. The result goes either straight to
 * ScheduleSettingsPresenter or on to a response screen. The presenter talks back through the
 * ScheduleSettingsContract.View methods, and setSchedule is the step that builds the time
 * controls, so any handler reading startTimeCalendar or endTimeSpinner depends on it having run.
 * Choices made on child screens come back through onActivityResult and overwrite repeatInfo,
 * invitedMemberIds or shareOptionParams, and the overridden finish reports back whether the caller
 * should refresh.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.ui.app.DatePickerFragment;
import com.quanefen.sight.common.ui.app.ExpandableGridView;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.Footer;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.ui.app.TextInput;
import com.quanefen.sight.common.ui.app.TimePickerFragment;
import com.quanefen.sight.common.util.DateUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.contract.ScheduleSettingsContract;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.activity.ScheduleRepeatSettingsIntentDto;
import com.quanefen.sight.dto.activity.ScheduleResponseIntentDto;
import com.quanefen.sight.dto.activity.ScheduleSettingsIntentDto;
import com.quanefen.sight.dto.app.ScheduleCategory;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.model.RepeatScheduleModel;
import com.quanefen.sight.model.ScheduleShareOptionSelectModel;
import com.quanefen.sight.presenter.ScheduleSettingsPresenter;
import com.quanefen.sight.view.adapter.ScheduleSettingsCategoryListAdapter;
import com.quanefen.sight.view.adapter.ScheduleSettingsParticipantListAdapter;
import com.quanefen.sight.view.util.ChatRoomUtil;
import com.quanefen.sight.view.util.ImageUtil;
import com.quanefen.sight.view.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * スケジュール設定画面のアクティビティ
 */
public class ScheduleSettingsActivity extends BaseActivity implements ScheduleSettingsContract.View, ScheduleSettingsCategoryListAdapter.OnClickListener {

    // Intent Params.
    public static String INTENT_DATA = "INTENT_DATA";

    // Models.
    private List<ScheduleCategory> scheduleCategories;
    /**
     * Zone taken from the repeat rule in getIntentData; it drives the start-time calendar, the
     * date, weekday and time-zone labels, and the month-end checks in updateRepeatInfo.
     */
    private TimeZone timeZone;
    /**
     * showTime and updateRepeatInfo read its year/month/day and prevYear/prevMonth/prevDay fields,
     * so this fragment is where the picked date is kept, not only a dialog.
     */
    private DatePickerFragment datePickerFragment;
    private TimePickerFragment timePickerFragment;
    /**
     * Shown and hidden by the category selector, and collapsed again once a category is applied in
     * onCategoryClick.
     */
    private ExpandableGridView categoryListGridView;

    // Views.
    private TextInput inputName;
    private TextInput inputDetail;
    /**
     * Shows the repetition count, or the no-repeat text when the rule's loop is 1 or less.
     */
    private TextView repeatCountView;
    /**
     * Holds the readable repeat rule; hidden unless the rule's loop is above 1.
     */
    private TextView repeatRuleView;
    private TextView dateText;
    private TextView dayText;
    private TextView timeText;
    /**
     * Items are added in order 0 to 12, so a selected position equals the duration in whole hours.
     */
    private Spinner endTimeSpinner;
    /**
     * Its button label switches between create, confirm and done depending on the invitees, and
     * its button runs onActionButtonClick.
     */
    private Footer footer;

    private RecyclerView participantListRecyclerView;
    /**
     * Fed the filtered invitees by setParticipantListView.
     */
    private ScheduleSettingsParticipantListAdapter participantListAdapter;
    private ScheduleSettingsCategoryListAdapter categoryListAdapter;
    private QUANEFENAppIcon displayCategoryIcon;

    /**
     * Rebuilt on every setParticipantListView from the fetched characters; setShareOptionView
     * draws room names and icons with it, so participants have to be set before a share option is
     * shown.
     */
    private ChatRoomUtil chatRoomUtil;

    // UserActions.
    private ScheduleSettingsContract.UserActions scheduleSettingsPresenter;

    // Fields.
    private boolean isEdit = false;
    /**
     * Copied from the intent only in edit mode, so for new or copied schedules it stays false.
     */
    private boolean isIndependent = false;
    /**
     * Null for a brand-new schedule; when non-null while isEdit is false, the screen works as a
     * copy of that schedule.
     */
    private ScheduleDto.Schedule targetSchedule;
    /**
     * Working repetition that the screen edits: the pickers rebuild its schedules and adjust its
     * rule, and the repeat settings screen replaces it whole.
     */
    private ScheduleDto.Repetition repeatInfo;
    /**
     * Rule as first received, sent unchanged to the repeat settings screen as the starting point.
     */
    private ScheduleDto.RepeatRule repeatRule;
    /**
     * Schedules as first received; updateRepeatSchedules copies them in edit mode and
     * isRepeatScheduleStartTimeChanged compares against them.
     */
    private List<ScheduleDto.RepeatSchedule> repeatSchedules;
    /**
     * Start date and time being edited; built in setupStartTimeView and changed by the pickers.
     */
    private Calendar startTimeCalendar;
    /**
     * Start as first shown; onPrevBtnClick and handleEditSchedule compare against it to see
     * whether the user moved it.
     */
    private Date defaultStartTime;
    /**
     * Stays null until a category is applied; every submit path then sends 0 in its place.
     */
    private Integer scheduleCategory;
    /**
     * Used, together with participantIds, only when no targetSchedule is present, to preset the
     * room and members.
     */
    private String chatRoomId;
    private List<String> participantIds;
    /**
     * Ids of the other invited characters; rebuilt on each setParticipantListView and never
     * holding the user's own id.
     */
    private List<String> invitedMemberIds = new ArrayList<>();
    /**
     * Null until a room is reported or the share screen returns; onPrevBtnClick treats a non-null
     * value as a change.
     */
    private ScheduleShareOptionSelectModel.ShareOptionParams shareOptionParams;
    /**
     * Pointer position at ACTION_DOWN, compared at ACTION_UP in dispatchTouchEvent.
     */
    private float touchX;
    private float touchY;
    /**
     * Sent back by finish; when true finish also adds the schedule's SID, so targetSchedule must
     * then be non-null.
     */
    private boolean updatePrevActivity = false;
    /**
     * Set in handleEditSchedule and passed back by finish as START_TIME_CHANGED.
     */
    private boolean isStartTimeChanged = false;
    /**
     * When present, setupViews does not call setSchedule itself, and setSchedule adopts this id as
     * the parent sid.
     */
    private String scheduleId;
    private String parentSid;

    // Class.
    private class EndTimeSpinnerItem {
        /**
         * Duration in hours added to the start time to get the end time; 0 makes the end equal to
         * the start.
         */
        private final int value;
        private final String label;

        /**
         * Picks the label from the value: 0 gives the unspecified text, 1 the singular hour
         * format, and anything else the plural format with the number filled in, e.g. 3 gives the
         * hours text with "3".
         */
        private EndTimeSpinnerItem(int value) {
            this.value = value;
            if (value == 0) {
                this.label = getString(R.string.schedule_time_hold_unspecified);
            } else if(value == 1) {
                this.label = ResourceUtil.getString(ScheduleSettingsActivity.this, "schedule_time_hold_hour", Collections.singletonList(String.valueOf(value)));
            } else {
                this.label = ResourceUtil.getString(ScheduleSettingsActivity.this, "schedule_time_hold_hours", Collections.singletonList(String.valueOf(value)));
            }
        }
        /**
         * ArrayAdapter shows an item's toString, so this label is what appears in the spinner.
         */
        @Override
        public String toString() {
            return this.label;
        }
    }

    // Overrides.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops setup when the base class has already begun finishing the activity in its own
        // onCreate.
        if (isFinishing()) return;
        setContentView(R.layout.activity_schedule_settings);
        // Must run before setupViews, which reads scheduleId and targetSchedule and may call
        // setSchedule right away.
        getIntentData();

        // Models.
        this.scheduleCategories = DataStorage.getInstance().getScheduleCategories();

        // Placed after scheduleCategories is loaded, because for a new or copied schedule
        // setupViews calls setSchedule, which searches that list.
        setupViews();

        // Header.
        setActionBarTitle(this.isEdit ? R.string.s013_title : R.string.s021_title);

        // Presenters.
        this.scheduleSettingsPresenter = new ScheduleSettingsPresenter(this, this);
        // scheduleId may be null for a new or copied schedule.
        this.scheduleSettingsPresenter.prepare(this.scheduleId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only results that carry data and RESULT_CANCELED; this activity's own finish
        // reports with RESULT_CANCELED plus extras, and child screens are read the same way.
        if (resultCode != RESULT_CANCELED || data == null) return;

        //呼び出し元のアクティビティ語の処理
        String activityName = data.getStringExtra("ACTIVITY_NAME");
        // All children are started with request code 0, so the sender is told apart by the
        // ACTIVITY_NAME extra instead.
        switch (activityName) {
            case "ScheduleMemberSelectActivity":
                if(data.getBooleanExtra("APPLY_CHANGES", false)) {
                    // Participants are applied before the share option because setShareOptionView
                    // uses the chatRoomUtil and invitedMemberIds this call rebuilds.
                    this.setParticipantListView(data.getStringArrayListExtra("INVITED_MEMBER_IDS"));
                    if((ScheduleShareOptionSelectModel.ShareOptionParams) data.getSerializableExtra("SHARE_OPTION_PARAMS") != null) {
                        this.setShareOptionView((ScheduleShareOptionSelectModel.ShareOptionParams) data.getSerializableExtra("SHARE_OPTION_PARAMS"));
                    }
                }
                break;
            case "ScheduleShareOptionSelectActivity":
                // Replaces the share choice and redraws the room section and the
                // partial-affiliation warning.
                this.setShareOptionView((ScheduleShareOptionSelectModel.ShareOptionParams) data.getSerializableExtra("SHARE_OPTION_PARAMS"));
                break;
            case "ScheduleGroupResponseActivity":
            case "ScheduleResponseActivity":
                // Once a response screen has finished its work, this screen closes too and passes
                // that screen's refresh flag on to its own caller.
                if(data.getBooleanExtra("FINISH_PREV_ACTIVITY", false)) {
                    updatePrevActivity = data.getBooleanExtra("UPDATE_PREV_ACTIVITY", false);
                    this.finish();
                }
                break;
            case "ScheduleRepeatSettingsActivity":
                // The returned repetition replaces the working one whole, and the count and rule
                // labels are redrawn from it.
                repeatInfo = (ScheduleDto.Repetition) data.getSerializableExtra("REPEAT_INFO");
                setRepeatSettingView();
                break;
            default:
                break;
        }
    }

    /**
     * Copies the launch data into fields. With no extra, the fields keep their defaults and the
     * screen starts empty.
     */
    private void getIntentData() {
        ScheduleSettingsIntentDto data = getIntent().getParcelableExtra(INTENT_DATA);
        if (data != null) {
            this.isEdit = data.isEdit;
            // The independent flag only counts for edits; a new or copied schedule leaves it
            // false.
            if(this.isEdit){
                this.isIndependent = data.isIndependent;
            }
            this.targetSchedule = data.schedule;
            this.repeatSchedules = data.repeatSchedules;
            this.repeatRule = data.repeatRule;
            this.parentSid = data.parentSid;
            this.scheduleId = data.scheduleId;
            this.chatRoomId = data.chatRoomId;
            this.participantIds = data.participantIds;
        }

        // Set up repeat info.
        this.repeatInfo = new ScheduleDto.Repetition(
                this.parentSid == null ? "" : this.parentSid,
                this.repeatSchedules != null ? new ArrayList<>(this.repeatSchedules) : new ArrayList<>(),
                this.repeatRule == null ? new ScheduleDto.RepeatRule(1, 0, new ArrayList<>(), 1, TimeZone.getDefault().getID()) : this.repeatRule
        );
        // When the intent gave no data, repeatInfo above is built with an empty parentSid, an
        // empty schedule list and a fresh rule on the device zone. A rule whose timezone is empty
        // also gets the device zone, so timeZone is built from a real id.
        if(this.repeatInfo.rule.timezone.isEmpty()) this.repeatInfo.rule.timezone = TimeZone.getDefault().getID();
        this.timeZone = TimeZone.getTimeZone(this.repeatInfo.rule.timezone);
    }

    // View Events.
    void setupViews() {

        // Starts with a default name; onPrevBtnClick compares the text with that same default to
        // decide whether the user changed it.
        this.inputName = findViewById(R.id.txt_input_name);
        this.inputName.setHint(R.string.schedule_name_text_guide);
        this.inputName.setText(getString(R.string.schedule_name_default));
        // Length limits come from app definition values rather than constants, for both name and
        // detail.
        int maxLenName = DataStorage.getInstance().getAppDefineInteger("SCHEDULE_MAXLENGTH_NAME");
        this.inputName.setMaxLength(maxLenName);
        this.inputDetail = findViewById(R.id.txt_input_detail);
        this.inputDetail.setHint(R.string.s021_header_description);
        int maxLenDetail = DataStorage.getInstance().getAppDefineInteger("SCHEDULE_MAXLENGTH_DETAIL");
        this.inputDetail.setMaxLength(maxLenDetail);

        //繰り返し設定
        RelativeLayout repeatSetting = findViewById(R.id.selector_repeat_setting);
        this.repeatCountView = findViewById(R.id.txt_schedule_count);
        this.repeatRuleView = findViewById(R.id.txt_repeat_rule);

        // The end time sent is the start plus the spinner's hours, e.g. start 10:00 with 2
        // selected gives 12:00. This reads startTimeCalendar and endTimeSpinner, so it relies on
        // setSchedule having run. It sends the original rule and schedules as well as the working
        // repeatInfo.
        repeatSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date startTime = startTimeCalendar.getTime();
                EndTimeSpinnerItem endTimeSpinnerItem = (EndTimeSpinnerItem) endTimeSpinner.getSelectedItem();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startTime);
                calendar.add(Calendar.HOUR, endTimeSpinnerItem.value);
                Date endTime = calendar.getTime();

                Intent intent = new Intent(ScheduleSettingsActivity.this, ScheduleRepeatSettingsActivity.class);
                ScheduleRepeatSettingsIntentDto data = new ScheduleRepeatSettingsIntentDto();
                data.isEdit = isEdit;
                data.parentSid = repeatInfo.parentSid;
                data.repeatSchedules = ScheduleSettingsActivity.this.repeatSchedules;
                data.repeatRule = ScheduleSettingsActivity.this.repeatRule;
                data.startTime = startTime;
                data.endTime = endTime;
                data.repeatInfo = repeatInfo;

                intent.putExtra(ScheduleRepeatSettingsActivity.INTENT_DATA, data);
                // The returned REPEAT_INFO is applied in onActivityResult.
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
            }
        });

        //区分選択
        this.categoryListGridView = findViewById(R.id.grid_category);
        // The activity is the adapter's click listener, so a tapped category arrives in
        // onCategoryClick.
        this.categoryListAdapter = new ScheduleSettingsCategoryListAdapter(this, this);
        this.categoryListGridView.setAdapter(this.categoryListAdapter);
        // Expanded mode lets the grid lay out all categories instead of scrolling inside the page.
        this.categoryListGridView.setExpanded(true);

        //選択した区分表示部
        LinearLayout categorySelector = findViewById(R.id.selector_category);
        this.displayCategoryIcon = findViewById(R.id.icon_display_category);

        //区分セレクト時
        categorySelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the grid between GONE and VISIBLE.
                categoryListGridView.setVisibility(categoryListGridView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        //メンバー選択モーダル
        RelativeLayout memberSetting = findViewById(R.id.selector_member);
        memberSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScheduleSettingsActivity.this, ScheduleMemberSelectActivity.class);
                intent.putExtra("EDIT", isEdit);
                // COPY is true when not editing but a schedule was supplied, so the member screen
                // can tell create, copy and edit apart.
                intent.putExtra("COPY", !isEdit && targetSchedule != null);
                intent.putExtra("SCHEDULE", targetSchedule);
                // A fresh ArrayList is put in the extra; the chosen members come back as
                // INVITED_MEMBER_IDS in onActivityResult.
                intent.putExtra("INVITED_MEMBER_IDS", new ArrayList<>(invitedMemberIds));
                intent.putExtra("SHARE_OPTION_PARAMS", shareOptionParams);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
            }
        });

        //参加メンバードット絵header
        this.participantListRecyclerView = findViewById(R.id.recycler_participant_list);
        // Participant avatars run in one horizontal row.
        this.participantListRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false));
        this.participantListAdapter = new ScheduleSettingsParticipantListAdapter(this);
        this.participantListRecyclerView.setAdapter(this.participantListAdapter);

        // 共有設定
        RelativeLayout shareSetting = findViewById(R.id.selector_share_option);

        // 共有設定へ遷移
        shareSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScheduleSettingsActivity.this, ScheduleShareOptionSelectActivity.class);
                intent.putExtra("INVITED_MEMBER_IDS", new ArrayList<>(invitedMemberIds));
                intent.putExtra("SHARE_OPTION_PARAMS", shareOptionParams);
                // The schedule name goes along so the share screen can use it, for example when
                // offering a new room.
                intent.putExtra("SCHEDULE_NAME", inputName.getText());
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
            }
        });

        // Footer.
        this.footer = findViewById(R.id.footer);
        this.footer.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All submit logic is in onActionButtonClick.
                onActionButtonClick();
            }
        });

        // For a new or copied schedule, setSchedule runs now with the intent's schedule, which may
        // be null. With a scheduleId it is not called here; it is a contract method, so another
        // caller supplies the loaded schedule.
        if(scheduleId == null) setSchedule(targetSchedule);
    }

    private void setupStartTimeView() {
        this.dateText = findViewById(R.id.txt_date);
        this.dayText = findViewById(R.id.txt_day);
        this.timeText = findViewById(R.id.txt_time);

        // When editing, the start comes from the schedule. Otherwise it is the next whole hour: at
        // 14:37:22 the seconds, milliseconds and minutes are zeroed to 14:00:00 and one hour is
        // added, giving 15:00.
        this.startTimeCalendar = Calendar.getInstance();
        this.startTimeCalendar.setTimeZone(this.timeZone);
        if (this.isEdit && this.targetSchedule != null) {
            this.startTimeCalendar.setTimeInMillis(this.targetSchedule.startTime);
        } else {
            Calendar now = Calendar.getInstance();
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            now.set(Calendar.MINUTE, 0);
            now.add(Calendar.HOUR, 1);
            this.startTimeCalendar = now;
        }

        // Snapshot of the first shown start, used later to detect a change.
        this.defaultStartTime = this.startTimeCalendar.getTime();
        // Writes the fields back into startTimeCalendar and fills the date, weekday and time
        // labels.
        showDateTime(this.startTimeCalendar.get(Calendar.YEAR), this.startTimeCalendar.get(Calendar.MONTH), this.startTimeCalendar.get(Calendar.DAY_OF_MONTH), this.startTimeCalendar.get(Calendar.HOUR_OF_DAY), this.startTimeCalendar.get(Calendar.MINUTE));

        //日付、時刻ピッカー
        this.timePickerFragment = TimePickerFragment.newInstance(this.startTimeCalendar, new TimePickerFragment.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                showTime(hourOfDay, minute);
                updateRepeatSchedules();
            }
        });
        // Choosing a date updates the date labels, adjusts the repeat rule to the new day, and
        // then opens the time picker so the time is picked next.
        this.datePickerFragment = DatePickerFragment.newInstance(this.startTimeCalendar, new DatePickerFragment.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                showDateAndDay(year, month, dayOfMonth);
                updateRepeatInfo();
                timePickerFragment.show(getSupportFragmentManager(), "timePicker");
            }
        });

        //日時選択時
        LinearLayout dateTimeSelector = findViewById(R.id.selector_datetime);
        // The date picker opens first; the time picker follows from its callback.
        dateTimeSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        //タイムゾーン名表示
        TextView textTimeZone = findViewById(R.id.txt_time_zone);
        // Short zone name, using the daylight variant when the start time falls in daylight time.
        textTimeZone.setText(this.timeZone.getDisplayName(this.timeZone.inDaylightTime(this.startTimeCalendar.getTime()), TimeZone.SHORT));
    }

    //日付選択時の更新処理
    private void updateRepeatInfo() {
        //前回の選択日付があれば
        if (datePickerFragment.prevYear >= 0) {
            //繰り返しがある場合のみ
            if (this.repeatInfo.rule.loop > 1 ) {
                // Rebuilds the previously picked day in the rule's zone; only year, month and day
                // are set, which is enough for the weekday lookup below.
                Calendar cachePrev = Calendar.getInstance();
                cachePrev.setTimeZone(this.timeZone);
                cachePrev.set(Calendar.YEAR, datePickerFragment.prevYear);
                cachePrev.set(Calendar.MONTH, datePickerFragment.prevMonth);
                cachePrev.set(Calendar.DAY_OF_MONTH, datePickerFragment.prevDay);

                //週繰り返し
                if (this.repeatInfo.rule.cycle == 2) {
                    // Weekly rule: the old date's weekday is replaced by the new one. E.g. week
                    // [2, 4], moving from a day with weekday 2 to one with weekday 5, becomes [4]
                    // then [4, 5] after sorting. If the new weekday is already listed, it is not
                    // added twice.
                    int day = DateUtil.getDayOfWeek(cachePrev.getTimeInMillis());
                    int dayToNext = DateUtil.getDayOfWeek(this.startTimeCalendar.getTimeInMillis());
                    this.repeatInfo.rule.week.remove(this.repeatInfo.rule.week.indexOf(day));
                    if (!this.repeatInfo.rule.week.contains(dayToNext)) this.repeatInfo.rule.week.add(dayToNext);
                    Collections.sort(this.repeatInfo.rule.week);
                } else {
                    //月繰り返しの月指定日以外に日が変更されたら反映させる
                    if (this.repeatInfo.rule.cycle == 3) {
                        // Monthly rule: the month mode is moved to match the new date. Mode 1
                        // turns into 3 on the 31st, mode 2 into 4 on a fifth weekday of the month,
                        // 3 back to 1 when the date is not the month's last day, and 4 back to 2
                        // when it is not the last such weekday. Any other mode is left alone.
                        switch (this.repeatInfo.rule.month) {
                            case 1:
                                // Only the 31st counts here, so a 30th in a 30-day month keeps
                                // mode 1.
                                if (this.startTimeCalendar.get(Calendar.DAY_OF_MONTH) == 31) {
                                    //31日であれば末日指定にする
                                    this.repeatInfo.rule.month = 3;
                                }
                                break;
                            case 2:
                                // DAY_OF_WEEK_IN_MONTH of 5 means the fifth occurrence of that
                                // weekday, which can only be the last one in the month.
                                if (this.startTimeCalendar.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 5) {
                                    //第５曜日であれば
                                    this.repeatInfo.rule.month = 4;
                                }
                                break;
                            case 3:
                                if (!DateUtil.isLastDayOfMonth(this.startTimeCalendar.getTimeInMillis(), this.timeZone)) {
                                    //末日でなければ日指定にしとく
                                    this.repeatInfo.rule.month = 1;
                                }
                                break;
                            case 4:
                                if (!DateUtil.isLastWeekDayOfMonth(this.startTimeCalendar.getTimeInMillis(), this.timeZone)) {
                                    //最終から曜日でなければ曜日にしとく
                                    this.repeatInfo.rule.month = 2;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }

                // The labels and generated dates are refreshed only when the rule repeats; without
                // repetition the time callback does the rebuild instead.
                setRepeatSettingView();
                updateRepeatSchedules();
            }
        }
    }

    //予定生成（更新）
    private void updateRepeatSchedules() {
        // Rebuilds the working schedule list from the current start and duration, e.g. start 09:00
        // with 3 hours gives an end of 12:00 in the rule's zone.
        EndTimeSpinnerItem endTimeSpinnerItem = (EndTimeSpinnerItem) this.endTimeSpinner.getSelectedItem();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(this.timeZone);
        calendar.setTimeInMillis(this.startTimeCalendar.getTimeInMillis());
        calendar.add(Calendar.HOUR, endTimeSpinnerItem.value);

        // In edit mode a copy of the original schedules is given to
        // ScheduleUtil.buildRepeatSchedules as its base; for new schedules it starts from an empty
        // list.
        this.repeatInfo.schedules = ScheduleUtil.buildRepeatSchedules(this.isEdit ? new ArrayList<>(this.repeatSchedules) : new ArrayList<>(), this.startTimeCalendar.getTimeInMillis(), calendar.getTimeInMillis(), this.repeatInfo.rule);
    }

    /**
     * Sets date and time together and formats the time in the rule's zone.
     */
    private void showDateTime(int year, int m, int d, int hour, int minute) {
        this.startTimeCalendar.set(year, m, d, hour, minute);
        showDateAndDay(year, m, d);
        this.timeText.setText(ResourceUtil.getString(this, "format_schedule_edit_time", null, Collections.singletonList(this.startTimeCalendar.getTimeInMillis()), this.timeZone));
    }

    /**
     * Sets only the date, leaving hour and minute as they are.
     */
    private void showDateAndDay(int year, int m, int d) {
        this.startTimeCalendar.set(year, m, d);
        //日付文字列
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        int yearSelected = this.startTimeCalendar.get(Calendar.YEAR);

        this.dateText.setText(ResourceUtil.getString(this, yearSelected != thisYear ? "format_schedule_edit_date_not_this_year" : "format_schedule_edit_date", null, Collections.singletonList(this.startTimeCalendar.getTimeInMillis()), this.timeZone));
        this.dayText.setText(ResourceUtil.getString(this, "format_schedule_edit_week", null, Collections.singletonList(this.startTimeCalendar.getTimeInMillis()), this.timeZone));
    }

    /**
     * The date comes from the date picker's stored fields, not from startTimeCalendar, so it
     * reflects the last date picked there.
     */
    private void showTime(int h, int m) {
        this.startTimeCalendar.set(this.datePickerFragment.year, this.datePickerFragment.month, this.datePickerFragment.day, h, m);
        this.timeText.setText(ResourceUtil.getString(this, "format_schedule_edit_time", null, Collections.singletonList(this.startTimeCalendar.getTimeInMillis())));
    }

    /**
     * Builds the duration spinner and preselects it from the schedule; also wires the button that
     * reveals the detailed settings.
     */
    private void setupEndTimeSpinner() {
        final FrameLayout detailedOpenView = findViewById(R.id.view_detailed_open);
        final LinearLayout detailedOpenButton = findViewById(R.id.action_detailed_open);
        final LinearLayout detailedSettingsView = findViewById(R.id.view_detailed_settings);
        // Hides the open-details row and shows the detailed settings block.
        detailedOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailedOpenView.setVisibility(View.GONE);
                detailedSettingsView.setVisibility(View.VISIBLE);
            }
        });

        this.endTimeSpinner = findViewById(R.id.spinner_end_time);
        ArrayList<EndTimeSpinnerItem> spinnerItems = new ArrayList<>();
        // Thirteen choices, from 0 to 12 hours.
        for (int i = 0; i <= 12; i++) {
            spinnerItems.add(new EndTimeSpinnerItem(i));
        }
        ArrayAdapter adapter = new ArrayAdapter<EndTimeSpinnerItem>(ScheduleSettingsActivity.this, R.layout.spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.endTimeSpinner.setAdapter(adapter);

        // A new schedule starts with 0, the unspecified duration.
        if (this.targetSchedule == null) {
            this.endTimeSpinner.setSelection(0);
        } else {
            detailedSettingsView.performClick();
            if (this.targetSchedule.startTime.equals(this.targetSchedule.endTime)) {
                this.endTimeSpinner.setSelection(0);
            } else {
                // The millisecond difference becomes whole hours, e.g. 7,200,000 ms gives
                // 7,200,000 / 60 / 60 / 1000 = 2, which is also the spinner position. A part hour
                // is dropped, so 90 minutes selects 1.
                int hour = (int) (this.targetSchedule.endTime - this.targetSchedule.startTime) / 60 / 60 / 1000;
                this.endTimeSpinner.setSelection(hour);
            }
        }

        // Every selection change rebuilds the repeat schedules with the new end offset.
        this.endTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateRepeatSchedules();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Fills the form from a schedule, or from defaults when it is null, then builds the time
     * controls and repeat labels. Those controls are first created here.
     */
    @Override
    public void setSchedule(ScheduleDto.Schedule schedule) {
        this.targetSchedule = schedule;
        // A schedule loaded by id becomes the parent: its repeat schedules and rule are taken as
        // the baseline and a new working repetition is built from them.
        if(this.targetSchedule != null && this.scheduleId != null) {
            this.parentSid = this.scheduleId;
            this.repeatSchedules = new ArrayList<>(this.targetSchedule.repeatInfo.schedules);
            this.repeatRule = new ScheduleDto.RepeatRule(this.targetSchedule.repeatInfo.rule);
            this.repeatInfo = new ScheduleDto.Repetition(parentSid, this.targetSchedule.repeatInfo.schedules, new ScheduleDto.RepeatRule(this.targetSchedule.repeatInfo.rule));
        }

        if(this.targetSchedule != null) {
            this.inputName.setText(this.targetSchedule.title);
            this.inputDetail.setText(this.targetSchedule.comment);
            // Finds the category whose key matches the schedule's category value; when there is no
            // match the category display is left unchanged.
            ScheduleCategory category = IterableUtils.find(this.scheduleCategories, new Predicate<ScheduleCategory>() {
                @Override
                public boolean evaluate(ScheduleCategory object) {
                    return object.key == targetSchedule.category.intValue();
                }
            });
            // Applying the category through onCategoryClick also sets scheduleCategory and
            // collapses the grid.
            if (category != null) onCategoryClick(category);
        }


        // Order matters: the start calendar must exist before the spinner's listener rebuilds
        // schedules, and before setRepeatSettingView builds the rule text from it.
        this.setupStartTimeView();
        this.setupEndTimeSpinner();
        this.setRepeatSettingView();

        // New schedules show the create label, existing ones the done label;
        // setParticipantListView may change it later.
        this.footer.setButtonLabel(
                this.targetSchedule == null ? R.string.s021_button_create : R.string.common_button_done
        );
    }

    /**
     * Presets participants and the share room, either from the schedule's characters and room id,
     * or from the chat room and participants given in the intent.
     */
    @Override
    public void setShareRoomAndMembers() {
        if (this.targetSchedule != null) {
            List<String> cids = new ArrayList<>();
            // Character ids of everyone on the schedule, later filtered by setParticipantListView.
            for (ScheduleDto.ScheduleMember member : this.targetSchedule.characters) {
                cids.add(member.cid);
            }
            this.setParticipantListView(cids);
            // A null or empty room id means there is no share room to look up.
            if (this.targetSchedule.rid != null && !this.targetSchedule.rid.isEmpty()) {
                this.scheduleSettingsPresenter.getShareRoom(this.targetSchedule.rid);
            }
        } else if(this.chatRoomId != null && this.participantIds != null) {
            this.setParticipantListView(this.participantIds);
            this.scheduleSettingsPresenter.getShareRoom(this.chatRoomId);
        }
    }

    /**
     * Rebuilds invitedMemberIds and the participant section from character ids. The user's own id
     * is added to the list passed in when it is missing, so their character is read too, but it is
     * then skipped below.
     */
    private void setParticipantListView(List<String> cids) {
        if(!cids.contains(((SightApplication) getApplicationContext()).getMyCharacterId())) cids.add(((SightApplication) getApplicationContext()).getMyCharacterId());
        // Characters are read from the local address book; the loop below works only with what
        // this returns.
        final List<AddressBookDto.Character> fetchedCharacters = AddressBookMethods.readCharacters(cids);

        // The helper is recreated with the current characters so room names and icons drawn later
        // match them.
        this.chatRoomUtil = new ChatRoomUtil(this, fetchedCharacters);

        // 参加者一覧リスト.
        this.invitedMemberIds.clear();
        // invitedMemberIds was cleared just above, so it holds exactly the characters that pass
        // the filter below.
        List<AddressBookDto.Character> characters = new ArrayList<>();
        for (AddressBookDto.Character character : fetchedCharacters) {
            // Outside edit mode, blocked or blacklisted characters are dropped, as are non-friends
            // whose fc, ls and etc lists are all empty. In edit mode everyone read is kept.
            if (!this.isEdit && (character.isBlocked || character.isBlackList || (!character.isFriend && character.fc.isEmpty() && character.ls.isEmpty() && character.etc.isEmpty()))) {
                continue;
            }
            // The user's own character is never listed as an invitee.
            if(character.cid.equals(((SightApplication) getApplicationContext()).getMyCharacterId())) continue;

            this.invitedMemberIds.add(character.cid);
            characters.add(character);
        }

        // Footer label afterwards: a new schedule shows create with no invitees and confirm with
        // some. An existing one shows confirm only when it had a single character and now has
        // invitees, and done otherwise.
        this.participantListAdapter.setItemsAndRefresh(characters);

        // 登録ボタン.
        if(this.targetSchedule == null) this.footer.setButtonLabel(this.invitedMemberIds.isEmpty() ? R.string.s021_button_create : R.string.s021_button_confirm);
        else this.footer.setButtonLabel(this.targetSchedule.characters.size() == 1 && !this.invitedMemberIds.isEmpty() ? R.string.s021_button_confirm : R.string.common_button_done);


        // プレースホルダー.
        TextView placeholder = findViewById(R.id.txt_invite_unspecified);
        // With no invitees the placeholder text replaces the participant list.
        placeholder.setVisibility(characters.isEmpty() ? View.VISIBLE : View.GONE);
        LinearLayout participantList = findViewById(R.id.view_participant_list);
        participantList.setVisibility(characters.isEmpty() ? View.GONE : View.VISIBLE);
        // The tint is re-applied from the theme attribute on every rebuild.
        ImageUtil.setBackgroundTint(ScheduleSettingsActivity.this, participantList, ResourceUtil.getAttribute(ScheduleSettingsActivity.this, "SectionBgBaseColor"));

        // サマリー.
        TextView countView = findViewById(R.id.txt_participant_count);
        TextView nameView = findViewById(R.id.txt_participant_name);
        // With one invitee the name is shown; otherwise the count, e.g. 3 invitees shows "3".
        if (characters.size() == 1) {
            countView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(characters.get(0).name);
        } else {
            countView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.GONE);
            ImageUtil.setBackgroundTint(ScheduleSettingsActivity.this, countView, ResourceUtil.getAttribute(ScheduleSettingsActivity.this, "CommonTxtSmallColor"));
            countView.setText(String.valueOf(characters.size() ));
        }
    }

    /**
     * Wraps the reported chat room as the current share target, with the invitees found in it and
     * a member count one less than its characters, then shows it.
     */
    @Override
    public void setCurrentShareRoom(ChatRoomDto.ChatRoom chatRoom) {
        ScheduleShareOptionSelectModel.AffiliatedChatRoom affiliatedChatRoom = new ScheduleShareOptionSelectModel.AffiliatedChatRoom(
                chatRoom,
                ScheduleShareOptionSelectModel.getInvitedMemberCount(chatRoom, invitedMemberIds),
                chatRoom.character.size() - 1
        );
        // A fresh params object is built, so any earlier share choice is replaced.
        ScheduleShareOptionSelectModel.ShareOptionParams shareOptionParams = new ScheduleShareOptionSelectModel.ShareOptionParams();
        shareOptionParams.setCurrentChatRoom(affiliatedChatRoom);
        this.setShareOptionView(shareOptionParams);
    }

    // 共有設定画面の接続部
    private void setShareOptionView(ScheduleShareOptionSelectModel.ShareOptionParams shareOptionParams) {
        // Stored before the warning is drawn, because setPartialAffiliationWarningView reads this
        // field.
        this.shareOptionParams = shareOptionParams;

        // Type 3 is the only value that shows the unspecified text instead of a room.
        boolean hasShare = shareOptionParams.type != 3;
        TextView shareUnspecifiedView = findViewById(R.id.txt_share_unspecified);
        LinearLayout chatRoomLayout = findViewById(R.id.view_chat_room);
        shareUnspecifiedView.setVisibility(hasShare ? View.GONE : View.VISIBLE);
        chatRoomLayout.setVisibility(hasShare ? View.VISIBLE : View.GONE);

        // Runs for every type; it hides the warning unless an existing room is chosen.
        this.setPartialAffiliationWarningView();

        if (hasShare) {
            ImageUtil.setBackgroundTint(ScheduleSettingsActivity.this, chatRoomLayout, ResourceUtil.getAttribute(ScheduleSettingsActivity.this, "SectionBgBaseColor"));

            ImageView chatRoomIcon = findViewById(R.id.img_chat_room_icon);
            TextView chatRoomName = findViewById(R.id.txt_chat_room_name);
            TextView newChatRoomLabel = findViewById(R.id.txt_new_chat_room);
            // An existing room needs currentChatRoom; a one-to-one room is drawn from the room
            // data, a party room from its icon and name, and any other room type is left undrawn.
            if (shareOptionParams.type == 6 && shareOptionParams.currentChatRoom != null) {
                newChatRoomLabel.setVisibility(View.GONE);
                switch (shareOptionParams.currentChatRoom.data.type) {
                    case "tell":
                        this.chatRoomUtil.setTalkRoomNameAndIcon(chatRoomName, chatRoomIcon, shareOptionParams.currentChatRoom.data);
                        break;
                    case "party":
                        this.chatRoomUtil.setChatGroupIcon(chatRoomIcon, shareOptionParams.currentChatRoom.data.icon);
                        chatRoomName.setText(shareOptionParams.currentChatRoom.data.name);
                        break;
                }
            } else if (shareOptionParams.type == 4 && shareOptionParams.newChatRoomSettings != null) {
                // Types 4 and 5 use newChatRoomSettings and show the new-room label: type 4 draws
                // a talk room from the icon's character id, type 5 a group icon with its name.
                newChatRoomLabel.setVisibility(View.VISIBLE);
                this.chatRoomUtil.setTalkRoomNameAndIcon(chatRoomName, chatRoomIcon, shareOptionParams.newChatRoomSettings.icon.cid);
            } else if (shareOptionParams.type == 5 && shareOptionParams.newChatRoomSettings != null) {
                newChatRoomLabel.setVisibility(View.VISIBLE);
                this.chatRoomUtil.setChatGroupIcon(chatRoomIcon, shareOptionParams.newChatRoomSettings.icon);
                chatRoomName.setText(shareOptionParams.newChatRoomSettings.name);
            }
        }
    }

    /**
     * Works only for an existing room; it also writes the fresh invited count back into the
     * current room entry.
     */
    private void setPartialAffiliationWarningView() {
        LinearLayout partialAffiliationWarningView = findViewById(R.id.view_partial_affiliation_warning);
        if (this.shareOptionParams.type == 6 && this.shareOptionParams.currentChatRoom != null) {
            int invitedMemberCount = ScheduleShareOptionSelectModel.getInvitedMemberCount(this.shareOptionParams.currentChatRoom.data, this.invitedMemberIds);
            shareOptionParams.currentChatRoom.invitedMemberCount = invitedMemberCount;
            // The warning appears when some invitees are not in the room, e.g. 3 invited with 2 in
            // the room shows it.
            partialAffiliationWarningView.setVisibility(invitedMemberCount < this.invitedMemberIds.size() ? View.VISIBLE : View.GONE);
        } else {
            partialAffiliationWarningView.setVisibility(View.GONE);
        }
    }

    // 繰り返し設定画面の接続部.
    private void setRepeatSettingView() {
        // A loop above 1 counts as repetition and shows the count, e.g. 4 fills "4" into the count
        // format.
        this.repeatCountView.setText(
                this.repeatInfo.rule.loop > 1
                        ? ResourceUtil.getString(this, "select_schedule_repeat_count_num", Collections.singletonList(String.valueOf(this.repeatInfo.rule.loop)))
                        : ResourceUtil.getString(this, "select_schedule_repeat_count_none", null)
        );
        // The rule text is built from the current start time, so it must be refreshed after the
        // start changes.
        this.repeatRuleView.setText(
                this.repeatInfo.rule.loop > 1
                        ? ScheduleUtil.buildRepeatRuleText(this, this.startTimeCalendar.getTimeInMillis(), this.repeatInfo.rule)
                        : null
        );
        this.repeatRuleView.setVisibility(this.repeatInfo.rule.loop > 1 ? View.VISIBLE : View.GONE);
    }


    // Links.
    @Override
    public void startScheduleDetailActivity(String sid) {
        // Opens the detail screen for the given sid and closes this one; finish still reports back
        // to this screen's caller.
        Intent intent = new Intent(this, ScheduleDetailActivity.class);
        intent.putExtra("SID", sid);
        startActivity(intent);
        this.finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    // Event Listeners.
    private void onActionButtonClick() {
        // An empty name stops submission and shows the empty-name dialog.
        if (this.inputName.getText().isEmpty()) {
            SightDialog sightDialog = DataStorage.getInstance().getDialogByTag("Schedule_Make_Ng_Empty");
            SightDialogBuilder builder = new SightDialogBuilder(this, sightDialog, null);
            builder.show();
            return;
        }

        // The end is the start plus the spinner's hours, used by the new-schedule paths below.
        Date startTime = this.startTimeCalendar.getTime();
        EndTimeSpinnerItem endTimeSpinnerItem = (EndTimeSpinnerItem) this.endTimeSpinner.getSelectedItem();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        calendar.add(Calendar.HOUR, endTimeSpinnerItem.value);
        Date endTime = calendar.getTime();

        // Editing an existing schedule has its own path; new and copied schedules continue below.
        if (this.isEdit && this.targetSchedule != null) {
            this.handleEditSchedule();
        } else {
            // With invitees the choice goes to a response screen, the group one when the rule
            // repeats, instead of being saved here.
            if (!this.invitedMemberIds.isEmpty()) {
                Intent intent = new Intent(this, this.repeatInfo.rule.loop > 1 ? ScheduleGroupResponseActivity.class : ScheduleResponseActivity.class);
                ScheduleResponseIntentDto data = new ScheduleResponseIntentDto();
                data.name = this.inputName.getText();
                data.startTime = startTime;
                data.endTime = endTime;
                data.detail = this.inputDetail.getText();
                data.category = this.scheduleCategory != null ? this.scheduleCategory : 0;
                data.invitedMemberIds = this.invitedMemberIds;
                data.shareOptionParams = this.shareOptionParams;
                data.repeatInfo = this.repeatInfo;
                // Sids are cleared so the repeated dates are treated as new schedules, not as ones
                // copied from the source.
                for (ScheduleDto.RepeatSchedule schedule : this.repeatInfo.schedules) schedule.sid = null;
                intent.putExtra(ScheduleResponseActivity.INTENT_DATA, data);
                startActivityForResult(intent, 0);
            } else {
                //自分で確定前提
                if (this.repeatInfo.schedules.isEmpty()) {
                    // A schedule that does not repeat may have an empty list, so a single entry
                    // for the chosen start and end is added.
                    this.repeatInfo.schedules.add(new ScheduleDto.RepeatSchedule(startTime.getTime(), endTime.getTime(), null));
                }
                // Every entry loses its sid and gets join info 1 with empty strings, so all dates
                // are created as the user's own.
                for (ScheduleDto.RepeatSchedule schedule : this.repeatInfo.schedules) {
                    schedule.sid = null;
                    schedule.joinInfo = new ScheduleDto.JoinInfo(1, "", "");
                }

                // No invitees, so the presenter creates the schedules directly with category 0
                // when none was chosen.
                this.scheduleSettingsPresenter.createSchedules(
                        this.inputName.getText(),
                        this.scheduleCategory != null ? this.scheduleCategory : 0,
                        this.inputDetail.getText(),
                        this.invitedMemberIds,
                        this.repeatInfo,
                        this.shareOptionParams
                );
            }
        }
    }

    /**
     * Chooses between a response screen and a direct edit, based on whether the change affects
     * other participants.
     */
    private void handleEditSchedule() {
        // Old duration in whole hours, e.g. 10:00 to 13:00 gives 3, compared below with the
        // spinner's new value.
        int hour = (int) (this.targetSchedule.endTime - this.targetSchedule.startTime) / 60 / 60 / 1000;
        int newHour = ((EndTimeSpinnerItem) this.endTimeSpinner.getSelectedItem()).value;
        Date startTime = this.startTimeCalendar.getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        calendar.add(Calendar.HOUR, newHour);
        Date endTime = calendar.getTime();
        // Any move from the first shown start counts, and finish later reports it.
        this.isStartTimeChanged = !this.defaultStartTime.equals(startTime);

        // Becomes shared: the schedule had one character and now has invitees.
        boolean isChangedToShare = this.targetSchedule.characters.size() == 1 && !this.invitedMemberIds.isEmpty();
        // A shared schedule whose timing changed: its start moved, its hour count differs, or a
        // repeated date's start differs.
        boolean isTimeChanged = this.targetSchedule.characters.size() > 1 && !this.invitedMemberIds.isEmpty() && (this.isStartTimeChanged || hour != newHour || this.isRepeatScheduleStartTimeChanged());
        // The parent of a repeating series, not marked independent, whose new rule has a loop of
        // 1, so it is taken out of the series.
        boolean isIndividual = this.targetSchedule.parentSid.equals(this.targetSchedule.sid) && !this.isIndependent && this.targetSchedule.repeatInfo.rule.loop > 1 && this.repeatInfo.rule.loop == 1;
        if (isChangedToShare || isTimeChanged) {
            // The first date's join info is the default, replaced by the entry whose sid matches
            // the edited schedule.
            ScheduleDto.JoinInfo myJoinInfo = this.targetSchedule.repeatInfo.schedules.get(0).joinInfo;
            for (ScheduleDto.RepeatSchedule schedule : this.targetSchedule.repeatInfo.schedules) {
                if (this.targetSchedule.sid.equals(schedule.sid)) {
                    myJoinInfo = schedule.joinInfo;
                }
            }

            // The group response screen is used when the new rule repeats, the single one
            // otherwise.
            Intent intent = new Intent(this, this.repeatInfo.rule.loop > 1 ? ScheduleGroupResponseActivity.class : ScheduleResponseActivity.class);
            ScheduleResponseIntentDto data = new ScheduleResponseIntentDto();
            data.sid = this.targetSchedule.sid;
            data.parentSid = this.targetSchedule.parentSid;
            data.name = this.inputName.getText();
            data.startTime = startTime;
            data.endTime = endTime;
            data.detail = this.inputDetail.getText();
            data.category = this.scheduleCategory != null ? this.scheduleCategory : 0;
            data.invitedMemberIds = this.invitedMemberIds;
            data.shareOptionParams = this.shareOptionParams;
            data.myJoinInfo = myJoinInfo;
            data.repeatInfo = this.repeatInfo;
            data.isChangedToShare = isChangedToShare;
            data.isTimeChanged = isTimeChanged;
            // Independent when neither the old nor the new rule repeats, or when the intent marked
            // it so; the same expression goes to editSchedules below, since && binds tighter than
            // ||.
            data.isIndependent = (this.targetSchedule.repeatInfo.rule.loop == 1 && this.repeatInfo.rule.loop == 1) || this.isIndependent;
            data.isIndividual = isIndividual;
            // A date matched by sid to an original whose start moved gets join 0, so it needs a
            // new answer; unmatched dates keep their join info.
            for (final ScheduleDto.RepeatSchedule newSchedule : this.repeatInfo.schedules) {
                ScheduleDto.RepeatSchedule oldSchedule = IterableUtils.find(this.repeatSchedules, new org.apache.commons.collections4.Predicate<ScheduleDto.RepeatSchedule>() {
                    @Override
                    public boolean evaluate(ScheduleDto.RepeatSchedule object) {
                        return object.sid.equals(newSchedule.sid);
                    }
                });
                if (oldSchedule != null) {
                    if (!oldSchedule.startTime.equals(newSchedule.startTime)) newSchedule.joinInfo.join = 0;
                }
            }
            intent.putExtra(ScheduleResponseActivity.INTENT_DATA, data);
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
        } else {
            // No other participant is affected, so the presenter edits the schedules directly.
            this.scheduleSettingsPresenter.editSchedules(
                    this.targetSchedule.parentSid,
                    this.targetSchedule.sid,
                    this.inputName.getText(),
                    this.scheduleCategory != null ? this.scheduleCategory : 0,
                    this.inputDetail.getText(),
                    this.invitedMemberIds,
                    this.repeatInfo,
                    this.shareOptionParams,
                    this.targetSchedule.repeatInfo.rule.loop == 1 && this.repeatInfo.rule.loop == 1 || this.isIndependent,
                    isIndividual
            );

        }
    }

    /**
     * Reports a repeat-series change by pairing the original schedules with the working ones
     * through RepeatScheduleModel.
     */
    private boolean isRepeatScheduleStartTimeChanged() {
        RepeatScheduleModel repeatScheduleModel = new RepeatScheduleModel(new ArrayList<>(this.repeatSchedules), this.repeatInfo.schedules);
        for (RepeatScheduleModel.ComparisionGroupItem item : repeatScheduleModel.comparisionGroupItems) {
            // An item missing either side, or whose two starts differ, counts as a change and
            // returns true at once.
            if (item.existingSchedule == null || item.newSchedule == null || !item.existingSchedule.startTime.equals(item.newSchedule.startTime)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the category key and swaps the placeholder icon for the category's image and name.
     */
    @Override
    public void onCategoryClick(ScheduleCategory category) {
        this.scheduleCategory = category.key;
        final QUANEFENAppIcon displayCategoryTagIcon = findViewById(R.id.icon_category);
        final ImageView displayCategoryTagImage = findViewById(R.id.img_category);
        displayCategoryTagIcon.setVisibility(View.GONE);
        // The category image is a theme attribute and is resolved to a resource here.
        displayCategoryTagImage.setImageResource(ResourceUtil.getAttribute(this, category.image));
        displayCategoryTagImage.setVisibility(View.VISIBLE);

        //カテゴリー名、画像更新
        TextView displayCategoryName = findViewById(R.id.txt_category_name);
        displayCategoryName.setText(ResourceUtil.getString(this, category.tag, null));

        // The grid is collapsed and the selector shows the slide-down glyph again.
        this.categoryListGridView.setVisibility(View.GONE);
        this.displayCategoryIcon.setText(R.string.ICON_app_action_slidedown);
    }

    /**
     * Marks the caller for refresh, so finish adds the SID and the start-changed flag.
     */
    @Override
    public void returnToScheduleDetailsActivity() {
        updatePrevActivity = true;
        this.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }

    /**
     * Treats a press and release that moved under 10 pixels on each axis as a tap and passes it to
     * both text inputs. E.g. down at (100, 200) and up at (105, 208) is a tap; up at (100, 215) is
     * not.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchX = ev.getX();
                this.touchY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float sX = Math.abs(ev.getX() - this.touchX);
                float sY = Math.abs(ev.getY() - this.touchY);
                if (sX < 10f && sY < 10f) {
                    this.inputName.verifyTouch(ev);
                    this.inputDetail.verifyTouch(ev);
                }
                break;
            default:
                break;
        }

        // The event always continues to normal dispatch, tap or not.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Asks for confirmation before leaving a new schedule with unsaved input; copies and edits go
     * straight to the base behaviour.
     */
    @Override
    protected void onPrevBtnClick() {
        // Any difference from the starting state counts: a changed name, a moved start, a duration
        // above 0, a chosen category, detail text, invitees, or a share choice.
        boolean willShowCofnrimDialog =
                this.targetSchedule == null
                        && (
                            !this.inputName.getText().equals(getString(R.string.schedule_name_default))
                            || this.startTimeCalendar.getTime().getTime() != this.defaultStartTime.getTime()
                            || ((EndTimeSpinnerItem) this.endTimeSpinner.getSelectedItem()).value != 0
                            || this.scheduleCategory != null
                            || !this.inputDetail.getText().isEmpty()
                            || !invitedMemberIds.isEmpty()
                            || shareOptionParams != null
                        );
        if (willShowCofnrimDialog) {
            SightDialog sightDialog = DataStorage.getInstance().getDialogByTag("App_Common_EditClear_Cofnrim");
            SightDialogBuilder builder = new SightDialogBuilder(this, sightDialog, null);
            // Confirming closes the screen with the same slide-out used elsewhere.
            builder.setMainButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
                }
            });
            builder.show();
        } else {
            // No changes, or not a new schedule, so the base back handling runs.
            super.onPrevBtnClick();
        }
    }

    /**
     * Every close reports back to the caller with RESULT_CANCELED, the convention onActivityResult
     * also expects.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        // The simple class name lets the caller tell which screen answered.
        intent.putExtra("ACTIVITY_NAME", this.getClass().getSimpleName());
        intent.putExtra("UPDATE_PREV_ACTIVITY", this.updatePrevActivity);
        // SID and START_TIME_CHANGED are added only when a refresh was requested; this reads
        // targetSchedule.sid, so a refresh needs a schedule.
        if(this.updatePrevActivity) {
            intent.putExtra("SID", targetSchedule.sid);
            intent.putExtra("START_TIME_CHANGED", this.isStartTimeChanged);
        }

        this.setResult(RESULT_CANCELED, intent);
        super.finish();
    }
}

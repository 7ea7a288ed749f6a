/*
 * Lets the user set how a schedule repeats: a count from 1 to an app-defined maximum, a cycle
 * (daily, weekly or monthly), and the weekdays or monthly rule that go with that cycle. The intent
 * supplies the series' original rule, which is kept in mRepeatRule as a baseline, and a working
 * repetition in mRepeatInfo that every control edits in place. After each edit,
 * updateRepeatScheduleList rebuilds the occurrence list through ScheduleUtil. When an existing
 * series is being edited, it also compares that list with the stored schedules and picks a guide
 * text and an alert icon. The footer button hands mRepeatInfo back to the caller, and the reset
 * dialog rebuilds it from the baseline.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.Footer;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.ui.app.WeekDaysToggle;
import com.quanefen.sight.common.util.DateUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.activity.ScheduleRepeatSettingsIntentDto;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.model.RepeatScheduleModel;
import com.quanefen.sight.view.adapter.RepeatScheduleComparisonAdapter;
import com.quanefen.sight.view.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ScheduleRepeatSettingsActivity extends BaseActivity {
    /**
     * Extra key under which the caller passes a ScheduleRepeatSettingsIntentDto.
     */
    public static String INTENT_DATA = "INTENT_DATA";
    private static final int INDIVIDUAL_SCHEDULE_LOOP = 1;
    private String mParentSid;
    /**
     * Schedules already stored for the series. Copies of this list, never the list itself, are
     * handed to ScheduleUtil and the comparison model.
     */
    private List<ScheduleDto.RepeatSchedule> mRepeatSchedules;
    /**
     * True when an existing series is edited; only then is the old-versus-new comparison panel
     * filled.
     */
    private boolean isEdit;
    private TimeZone mTimeZone;
    private Date mStartTime;
    private Date mEndTime;
    /**
     * Rule as it stood when the screen opened. It is never changed here and serves as the
     * reference for change detection and for reset.
     */
    private ScheduleDto.RepeatRule mRepeatRule;
    /**
     * Working repetition edited by every control and returned in the result intent; its schedules
     * field is rebuilt after each edit.
     */
    private ScheduleDto.Repetition mRepeatInfo;
    /**
     * Set to the start time in mTimeZone by setupScheduleInfoView and read later by
     * setupRepeatCycleView, so those two must run in that order.
     */
    private Calendar mCalendar;
    /**
     * Start time of the series' parent schedule, compared with mStartTime to detect that the first
     * date moved.
     */
    private long mParentStartTime;

    private int scheduleRepeatMax;
    /**
     * Zero-based weekday of the start date: Calendar.DAY_OF_WEEK runs Sunday=1 to Saturday=7, so a
     * Wednesday (4) gives 3.
     */
    private int defaultDayOfWeek = 0;

    private RelativeLayout repeatCountView;
    private Spinner repeatCountSpinner;

    private LinearLayout repeatCycleView;

    private RadioButton dailyRadioBtn;
    private RadioButton weeklyRadioBtn;
    private RadioButton monthlyRadioBtn;
    private RadioGroup monthlySettingRadioGroup;
    private RadioButton dayOfMonthRadioBtn;
    private RadioButton weekdayOfMonthRadioBtn;
    private RadioButton lastDayOfMonthRadioBtn;
    private RadioButton lastWeekdayOfMonthRadioBtn;
    private WeekDaysToggle weeklySettingToggles;

    private RelativeLayout repeatSchedulesView;
    private RepeatScheduleModel repeatScheduleModel;
    private RepeatScheduleComparisonAdapter repeatScheduleAdapter;
    private RecyclerView repeatScheduleListView;
    private TextView repeatGuideTextView;
    private QUANEFENAppIcon repeatScheduleChangedIcon;
    private QUANEFENAppIcon repeatScheduleUnchangedIcon;
    private Button resetBtn;
    private SightDialogBuilder mDialogBuilder;
    private Footer mFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setupViews because the count spinner is built with this many entries.
        scheduleRepeatMax = DataStorage.getInstance().getAppDefineInteger("SCHEDULE_REPEAT_MAX");
        // Intent data must be loaded before the views are set up, since they read mRepeatInfo,
        // mStartTime and mTimeZone.
        getIntentData();
        setContentView(R.layout.activity_schedule_repeat_settings);
        setupViews();
        setActionBarTitle(R.string.s025_title);
    }

    /**
     * Copies the intent DTO into fields. mStartTime and mRepeatInfo are dereferenced below, so the
     * caller must supply the extra with both set.
     */
    private void getIntentData() {
        ScheduleRepeatSettingsIntentDto data = getIntent().getParcelableExtra(INTENT_DATA);
        if (data != null) {
            isEdit = data.isEdit;
            mParentSid = data.parentSid;
            mRepeatSchedules = data.repeatSchedules;
            mRepeatRule = data.repeatRule;
            mStartTime = data.startTime;
            mEndTime = data.endTime;
            mRepeatInfo = data.repeatInfo;
        }
        // Sorting the baseline week list lets setRepeatGuideText compare it with the sorted
        // working list using List.equals, regardless of the order in which days were picked.
        if (mRepeatRule != null && !mRepeatRule.week.isEmpty()) {
            Collections.sort(mRepeatRule.week);
        }
        // When editing, the parent start time is the stored startTime of the schedule whose sid
        // equals mParentSid; if several match the last one wins, and if none match it stays 0. A
        // new series uses its own start time.
        if (isEdit && !mRepeatSchedules.isEmpty()) {
            for (ScheduleDto.RepeatSchedule schedule: mRepeatSchedules) {
                if (schedule.sid.equals(mParentSid)) {
                    mParentStartTime = schedule.startTime;
                }
            }
        } else {
            mParentStartTime = mStartTime.getTime();
        }
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown rule
        // timezone silently becomes GMT.
        mTimeZone = TimeZone.getTimeZone(mRepeatInfo.rule.timezone);
    }

    private void setupViews() {
        repeatCountView = findViewById(R.id.view_repeat_count);
        repeatCycleView = findViewById(R.id.view_repeat_cycle);
        dailyRadioBtn = findViewById(R.id.btn_radio_repeat_daily);
        weeklyRadioBtn = findViewById(R.id.btn_radio_repeat_weekly);
        weeklySettingToggles = findViewById(R.id.view_repeat_weekly_toggles);
        monthlyRadioBtn = findViewById(R.id.btn_radio_repeat_monthly);
        monthlySettingRadioGroup = findViewById(R.id.group_radio_repeat_monthly);
        dayOfMonthRadioBtn = findViewById(R.id.btn_radio_repeat_day_month);
        lastDayOfMonthRadioBtn = findViewById(R.id.btn_radio_repeat_last_day_month);
        weekdayOfMonthRadioBtn = findViewById(R.id.btn_radio_repeat_week_month);
        lastWeekdayOfMonthRadioBtn = findViewById(R.id.btn_radio_repeat_last_weekday_month);

        repeatSchedulesView = findViewById(R.id.view_repeat_schedules);
        // Made visible here, then setupRepeatScheduleView sets the final visibility from isEdit.
        repeatSchedulesView.setVisibility(View.VISIBLE);
        repeatGuideTextView = findViewById(R.id.txt_repeat_guide);
        repeatScheduleListView = findViewById(R.id.view_repeat_schedule_list);
        repeatScheduleChangedIcon = findViewById(R.id.icon_alert_changed);
        repeatScheduleUnchangedIcon = findViewById(R.id.icon_alert_unchanged);

        mFooter = findViewById(R.id.footer);
        mFooter.setButtonLabel(R.string.common_button_done);
        mFooter.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // A multi-time repeat with cycle 0 is stored as 1 (daily), matching how
            // setRepeatCycleRadio already displays 0.
            if (mRepeatInfo.rule.loop > 1 && mRepeatInfo.rule.cycle == 0) {
                mRepeatInfo.rule.cycle = 1;
            }
            Intent resultIntent = new Intent();
            resultIntent.putExtra("ACTIVITY_NAME", "ScheduleRepeatSettingsActivity");
            resultIntent.putExtra("REPEAT_INFO", mRepeatInfo);
            // The edited repetition travels in REPEAT_INFO, tagged with ACTIVITY_NAME; the code
            // returned here is RESULT_CANCELED, so the caller reads the extras without relying on
            // RESULT_OK.
            setResult(RESULT_CANCELED, resultIntent);
            finish();
            }
        });

        // setupScheduleInfoView must come first because it positions mCalendar, and
        // setupRepeatScheduleView comes last because it creates the comparison model and does the
        // first list build.
        setupScheduleInfoView();
        setupRepeatCountView();
        setupRepeatCycleView();
        setupRepeatScheduleView();
    }

    /**
     * Reads the current year in the rule's timezone before moving mCalendar to the start time. A
     * start in the same year picks the format without a year, while a start next year, for
     * example, picks the not-this-year format.
     */
    private void setupScheduleInfoView() {
        TextView startTime = findViewById(R.id.txt_start_time);
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeZone(mTimeZone);
        int currentYear = mCalendar.get(Calendar.YEAR);
        mCalendar.setTimeInMillis(mStartTime.getTime());
        int startYear = mCalendar.get(Calendar.YEAR);
        startTime.setText(ResourceUtil.getString(this, (startYear == currentYear)
                ? "format_schedule_start_time" : "format_schedule_start_time_not_this_year",
                null, Collections.singletonList(mStartTime.getTime()), mTimeZone));

        TextView txtTimezone = findViewById(R.id.txt_time_zone);
        // Whether the short zone name is the daylight variant depends on the start time, not on
        // the current time.
        txtTimezone.setText(mTimeZone.getDisplayName(mTimeZone.inDaylightTime(mStartTime), TimeZone.SHORT));

        TextView txtGuide = findViewById(R.id.txt_guide);
        // The guide text embeds the long zone name in the app's locale, again choosing the
        // daylight variant from the start time.
        txtGuide.setText(ResourceUtil.getString(this, "s025_guide",
                Collections.singletonList(mTimeZone.getDisplayName(mTimeZone.inDaylightTime(mStartTime), TimeZone.LONG, SettingUtil.getAppLocale()))));

    }

    /**
     * Spinner position p stands for a repeat count of p+1, so the entries are counts 1 through
     * scheduleRepeatMax.
     */
    private void setupRepeatCountView() {
        repeatCountSpinner = findViewById(R.id.spinner_repeat_count);
        List<RepeatCountSpinnerItem> items = new ArrayList<>();
        for (int i = 1; i <= scheduleRepeatMax; i++) {
            items.add(new RepeatCountSpinnerItem(i));
        }

        ArrayAdapter<RepeatCountSpinnerItem> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        repeatCountSpinner.setAdapter(adapter);
        // For example, a loop of 3 selects position 2; a loop of 0 or below falls back to position
        // 0, which is a count of 1.
        repeatCountSpinner.setSelection(mRepeatInfo.rule.loop > 0 ? mRepeatInfo.rule.loop - 1 : 0);
        repeatCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The count is written to the working rule first, so the cycle radios and the
                // rebuilt list both see the new value.
                mRepeatInfo.rule.loop = position + 1;
                // Cycle options matter only when the schedule repeats, so they are hidden for a
                // count of 1.
                repeatCycleView.setVisibility((mRepeatInfo.rule.loop > 1) ? View.VISIBLE : View.GONE);
                setRepeatCycleRadio();
                updateRepeatScheduleList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Tapping anywhere on the row opens the spinner's dropdown.
        repeatCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repeatCountSpinner.performClick();
            }
        });
    }

    private void setupRepeatCycleView() {
        repeatCycleView.setVisibility((mRepeatInfo.rule.loop > 1) ? View.VISIBLE : View.GONE);

        // Each cycle row forwards its clicks to its radio button, so the row and the button share
        // one handler.
        RelativeLayout dailyRadioBtnView = findViewById(R.id.view_repeat_daily);
        dailyRadioBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dailyRadioBtn.performClick();
            }
        });
        dailyRadioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycle codes used in this screen are 1 for daily, 2 for weekly and 3 for monthly;
                // setRepeatCycleRadio maps them back to the radios.
                mRepeatInfo.rule.cycle = 1;
                setRepeatCycleRadio();
                updateRepeatScheduleList();
            }
        });

        RelativeLayout weeklyRadioBtnView = findViewById(R.id.view_repeat_weekly);
        weeklyRadioBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weeklyRadioBtn.performClick();
            }
        });
        weeklyRadioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRepeatInfo.rule.cycle = 2;
                setRepeatCycleRadio();
                updateRepeatScheduleList();
            }
        });

        // mCalendar still holds the start time here, so this is the start date's weekday.
        defaultDayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        // A weekly rule with no days would select nothing, so the start date's weekday is seeded
        // into it.
        if (mRepeatInfo.rule.week.isEmpty()) {
            mRepeatInfo.rule.week.add(defaultDayOfWeek);
        }
        // setEnable(…, false) is applied to the same weekday index that was seeded into the rule.
        weeklySettingToggles.setEnable(defaultDayOfWeek, false);
        weeklySettingToggles.setOnCheckChangedListener(new WeekDaysToggle.OnCheckChangedListener() {
            @Override
            public void OnCheckChanged(WeekDaysToggle weekDaysToggle, ToggleButton toggleButton, boolean isChecked) {
                // The whole week list is replaced with the toggles' checked set rather than having
                // one day added or removed.
                mRepeatInfo.rule.week = weeklySettingToggles.getChecked();
                updateRepeatScheduleList();
            }
        });
        weeklySettingToggles.setChecked(mRepeatInfo.rule.week);

        RelativeLayout monthlyRadioBtnView = findViewById(R.id.view_repeat_monthly);
        monthlyRadioBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthlyRadioBtn.performClick();
            }
        });
        monthlyRadioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRepeatInfo.rule.cycle = 3;
                setRepeatCycleRadio();
                updateRepeatScheduleList();
            }
        });

        ScheduleUtil.buildRepeatMonthlyRuleText(this, mStartTime.getTime(),
                1, mTimeZone);
        // Each monthly option's label is built from the start time using its rule code, and the
        // same code is stored as the button's tag for the group listener to read.
        dayOfMonthRadioBtn.setText(ScheduleUtil.buildRepeatMonthlyRuleText(this, mStartTime.getTime(),
                1, mTimeZone));
        dayOfMonthRadioBtn.setTag(1);

        weekdayOfMonthRadioBtn.setText(ScheduleUtil.buildRepeatMonthlyRuleText(this, mStartTime.getTime(),
                2, mTimeZone));
        weekdayOfMonthRadioBtn.setTag(2);

        lastDayOfMonthRadioBtn.setText(ScheduleUtil.buildRepeatMonthlyRuleText(this, mStartTime.getTime(),
                3, mTimeZone));
        lastDayOfMonthRadioBtn.setTag(3);
        // The last-day option is offered only when the start date is the last day of its month.
        lastDayOfMonthRadioBtn.setVisibility(DateUtil.isLastDayOfMonth(mStartTime.getTime(), mTimeZone) ? View.VISIBLE : View.GONE);

        lastWeekdayOfMonthRadioBtn.setText(ScheduleUtil.buildRepeatMonthlyRuleText(this, mStartTime.getTime(),
                4, mTimeZone));
        lastWeekdayOfMonthRadioBtn.setTag(4);
        // Likewise, the last-weekday option is offered only when the start date falls on the
        // month's last occurrence of its weekday.
        lastWeekdayOfMonthRadioBtn.setVisibility(DateUtil.isLastWeekDayOfMonth(mStartTime.getTime(), mTimeZone) ? View.VISIBLE : View.GONE);

        // A fifth weekday of the month is covered by the "last weekday" option
        if (mCalendar.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 5) {
            weekdayOfMonthRadioBtn.setVisibility(View.GONE);
        }

        monthlySettingRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Finds the checked child and copies its tag, which is a monthly rule code from 1
                // to 4, into rule.month. A cleared group (id -1) matches no child and leaves month
                // as it was.
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    if (radioGroup.getChildAt(i).getId() == id) {
                        mRepeatInfo.rule.month = (int) radioGroup.getChildAt(i).getTag();
                    }
                }
                updateRepeatScheduleList();
            }
        });
        // Called at the end so the radios, weekday toggles and monthly group match the rule read
        // from the intent.
        setRepeatCycleRadio();
    }

    /**
     * Syncs the cycle radios and sub-panels with rule.cycle. Cycle 0 is shown as daily, and any
     * code outside 0 to 3 leaves the views as they are.
     */
    private void setRepeatCycleRadio() {
        if (dailyRadioBtn == null || weeklyRadioBtn == null || monthlyRadioBtn == null) {
            return;
        }
        switch (mRepeatInfo.rule.cycle){
            case 0:
            case 1:
                dailyRadioBtn.setChecked(true);
                weeklyRadioBtn.setChecked(false);
                monthlyRadioBtn.setChecked(false);
                weeklySettingToggles.setVisibility(View.GONE);
                monthlySettingRadioGroup.setVisibility(View.GONE);
                break;
            case 2:
                dailyRadioBtn.setChecked(false);
                weeklyRadioBtn.setChecked(true);
                monthlyRadioBtn.setChecked(false);
                monthlySettingRadioGroup.setVisibility(View.GONE);
                weeklySettingToggles.setVisibility(View.VISIBLE);
                break;
            case 3:
                dailyRadioBtn.setChecked(false);
                weeklyRadioBtn.setChecked(false);
                monthlyRadioBtn.setChecked(true);
                weeklySettingToggles.setVisibility(View.GONE);
                monthlySettingRadioGroup.setVisibility(View.VISIBLE);
                // Entering monthly with no monthly rule stores 1 (day of month) in the working
                // rule itself, not just in the view.
                if (mRepeatInfo.rule.month == null) {
                    mRepeatInfo.rule.month = 1;
                }
                // RadioGroup.check fires the group's listener, which writes the tag back to
                // rule.month and rebuilds the schedule list.
                switch (mRepeatInfo.rule.month) {
                    case 0:
                    case 1:
                        monthlySettingRadioGroup.check(dayOfMonthRadioBtn.getId());
                        break;
                    case 2:
                        monthlySettingRadioGroup.check(weekdayOfMonthRadioBtn.getId());
                        break;
                    case 3:
                        monthlySettingRadioGroup.check(lastDayOfMonthRadioBtn.getId());
                        break;
                    case 4:
                        monthlySettingRadioGroup.check(lastWeekdayOfMonthRadioBtn.getId());
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void setupRepeatScheduleView() {
        repeatScheduleListView.setLayoutManager(new LinearLayoutManager(this));
        repeatScheduleModel = new RepeatScheduleModel();
        // The adapter receives the parent sid only in edit mode and an empty string otherwise.
        repeatScheduleAdapter = new RepeatScheduleComparisonAdapter(this, isEdit ? mParentSid : "", mTimeZone);
        repeatScheduleListView.setAdapter(repeatScheduleAdapter);

        repeatSchedulesView.setVisibility((isEdit) ? View.VISIBLE : View.GONE);
        resetBtn = findViewById(R.id.btn_reset_setting);
        resetBtn.setVisibility(View.GONE);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResetRepeatSettingsDialog();
            }
        });
        // Builds mRepeatInfo.schedules once up front, so the result is filled even if the user
        // changes nothing.
        updateRepeatScheduleList();
    }

    /**
     * Rebuilds the occurrences from the stored schedules, the start and end times and the working
     * rule; the result goes into mRepeatInfo.schedules, which is returned to the caller.
     */
    private void updateRepeatScheduleList() {
        mRepeatInfo.schedules = ScheduleUtil.buildRepeatSchedules(new ArrayList<>(mRepeatSchedules), mStartTime.getTime(), mEndTime.getTime(), mRepeatInfo.rule);

        // RadioGroup.check in setupRepeatCycleView can run this before the model exists; the null
        // check then skips the comparison while the schedules are still rebuilt.
        if (isEdit && repeatScheduleModel != null) {
            repeatScheduleModel.setRepeatScheduleGroupItems(new ArrayList<>(mRepeatSchedules), mRepeatInfo.schedules);
            repeatScheduleAdapter.setItemsAndRefresh(repeatScheduleModel.comparisionGroupItems);
            setRepeatGuideText();
        }
    }

    /**
     * Picks the guide text by first asking whether the rule itself changed and then how the count
     * moved. When both the old and new counts are 1, the rule is treated as unchanged whatever the
     * cycle fields hold.
     */
    private void setRepeatGuideText() {
        boolean repeatRuleChanged = false;
        if (mRepeatRule.loop != 1 || mRepeatInfo.rule.loop != 1) {
            // Cycles are compared with equals, and only a matching cycle goes on to compare its
            // detail: weekdays for weekly, the monthly code for monthly.
            repeatRuleChanged = !(mRepeatRule.cycle.equals(mRepeatInfo.rule.cycle));
            if (!repeatRuleChanged) {
                if (mRepeatInfo.rule.cycle == 2) {
                    Collections.sort(mRepeatInfo.rule.week); // 順不同比較のため
                    repeatRuleChanged = !(mRepeatInfo.rule.week.equals(mRepeatRule.week));
                } else if (mRepeatInfo.rule.cycle == 3) {
                    repeatRuleChanged = !(mRepeatInfo.rule.month.equals(mRepeatRule.month));
                }
            }
        }

        if (repeatRuleChanged) {
            if (mRepeatInfo.rule.loop > mRepeatRule.loop) {
                repeatGuideTextView.setText(ResourceUtil.getString(this, "s025_guide_repeat_rule_change_count_increase", null));
                setVisibleScheduleChangedAlertIcon(true);
            } else if (mRepeatInfo.rule.loop < mRepeatRule.loop){
                repeatGuideTextView.setText(ResourceUtil.getString(this, "s025_guide_repeat_rule_change_count_reduce", null));
                setVisibleScheduleChangedAlertIcon(true);
            } else {
                // With the count unchanged, each old/new pair is checked; a missing side or a
                // different start time counts as a change. For example, moving from Mondays to
                // Tuesdays shifts every startTime and selects the change text.
                boolean isChanged = false;
                for (RepeatScheduleModel.ComparisionGroupItem item : repeatScheduleModel.comparisionGroupItems) {
                    if (item.existingSchedule == null || item.newSchedule == null) {
                        isChanged = true;
                        break;
                    }
                    if(!item.existingSchedule.startTime.equals(item.newSchedule.startTime)) {
                        isChanged = true;
                        break;
                    }
                }
                if (isChanged) {
                    repeatGuideTextView.setText(ResourceUtil.getString(this, "s025_guide_repeat_rule_change", null));
                    setVisibleScheduleChangedAlertIcon(true);
                } else {
                    repeatGuideTextView.setText(ResourceUtil.getString(this, "s025_guide_repeat_rule_change_equal", null));
                    setVisibleScheduleChangedAlertIcon(false);
                }
            }
        } else {
            // With the rule unchanged, only a count change or a moved first date needs a message.
            if (mRepeatInfo.rule.loop > mRepeatRule.loop){
                repeatGuideTextView.setText(ResourceUtil.getString(this, "s025_guide_repeat_count_increase", null));
                setVisibleScheduleChangedAlertIcon(true);
            } else if (mRepeatInfo.rule.loop < mRepeatRule.loop){
                repeatGuideTextView.setText(ResourceUtil.getString(this, "s025_guide_repeat_count_reduce", null));
                setVisibleScheduleChangedAlertIcon(true);
            } else if (mParentStartTime != mStartTime.getTime()) {
                // 先頭の日程が変わった場合
                repeatGuideTextView.setText(ResourceUtil.getString(this, "s025_guide_repeat_date_change", null));
                setVisibleScheduleChangedAlertIcon(true);
            } else {
                // 繰返し日程が変わっていない場合
                repeatSchedulesView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Showing any guide text also reveals the panel, and exactly one of the two icons is visible.
     */
    private void setVisibleScheduleChangedAlertIcon(boolean isChanged) {
        repeatSchedulesView.setVisibility(View.VISIBLE);
        repeatScheduleChangedIcon.setVisibility(isChanged ? View.VISIBLE : View.GONE);
        repeatScheduleUnchangedIcon.setVisibility(isChanged ? View.GONE : View.VISIBLE);
    }

    /**
     * Spinner entry; ArrayAdapter shows each item through toString, so the label is what the user
     * sees.
     */
    private class RepeatCountSpinnerItem {
        private final int mValue;
        private final String mLabel;
        private RepeatCountSpinnerItem(int value) {
            mValue = value;
            // A count of 1 gets the no-repeat label, and larger counts get a label with the number
            // filled in.
            if (value > 1) {
                mLabel = ResourceUtil.getString(ScheduleRepeatSettingsActivity.this,"select_schedule_repeat_count_num",
                        Collections.singletonList(String.valueOf(value)));
            } else {
                mLabel = ResourceUtil.getString(ScheduleRepeatSettingsActivity.this,"select_schedule_repeat_count_none", null);
            }
        }
        @Override
        public String toString() {
            return mLabel;
        }
    }

    private void showResetRepeatSettingsDialog() {
        // Any dialog already open is dismissed so that at most one reset confirmation is showing.
        if (mDialogBuilder != null && mDialogBuilder.isShowing()) {
            mDialogBuilder.dismiss();
        }
        SightDialog dialog = DataStorage.getInstance().getDialogByTag("Schedule_Repeat_Setting_Reset_Confirm");
        mDialogBuilder = new SightDialogBuilder(this, dialog, null);
        mDialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming rebuilds the working repetition from the baseline rule and a fresh
                // copy of the stored schedules.
                mRepeatInfo = new ScheduleDto.Repetition(mParentSid,
                        new ArrayList<>(mRepeatSchedules), new ScheduleDto.RepeatRule(mRepeatRule.loop, mRepeatRule.cycle, mRepeatRule.week, mRepeatRule.month, mRepeatRule.timezone));
                // The baseline count maps to spinner position count-1, in the same way as in
                // setupRepeatCountView.
                repeatCountSpinner.setSelection(mRepeatInfo.rule.loop - 1);
                repeatCycleView.setVisibility((mRepeatInfo.rule.loop > 1) ? View.VISIBLE : View.GONE);
                setRepeatCycleRadio();

                if (mRepeatInfo.rule.week.isEmpty()) {
                    mRepeatInfo.rule.week.add(defaultDayOfWeek);
                }
                weeklySettingToggles.setChecked(mRepeatInfo.rule.week);

                // The monthly option is checked even when the cycle is not monthly, so the group
                // shows the baseline choice if the user switches to monthly later.
                switch (mRepeatInfo.rule.month) {
                    case 0:
                    case 1:
                        monthlySettingRadioGroup.check(dayOfMonthRadioBtn.getId());
                        break;
                    case 2:
                        monthlySettingRadioGroup.check(weekdayOfMonthRadioBtn.getId());
                        break;
                    case 3:
                        monthlySettingRadioGroup.check(lastDayOfMonthRadioBtn.getId());
                        break;
                    case 4:
                        monthlySettingRadioGroup.check(lastWeekdayOfMonthRadioBtn.getId());
                        break;
                    default:
                        break;
                }
                // setRepeatGuideText may have hidden the panel, so its edit-mode visibility is
                // restored before the list is rebuilt.
                repeatSchedulesView.setVisibility((isEdit) ? View.VISIBLE : View.GONE);
                updateRepeatScheduleList();
            }
        });
        mDialogBuilder.show();
    }
}

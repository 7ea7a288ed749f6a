/*
 * Shows one repeating schedule with a list of its occurrences and their attendance, plus the
 * invited members, and submits either the user's answers or the whole schedule. onCreate reads the
 * intent DTO into fields and builds the views from those fields. It then creates the presenter and
 * asks it to prepare the invited members, which come back later through showInvitedMembers.
 * Attendance edits change repeatInfo.schedules in place, either directly from adapter callbacks or
 * via a child ScheduleResponseActivity whose returned join info updateJoinInfo copies back. finish
 * always returns RESULT_CANCELED with flags telling the previous screen whether to close or to
 * refresh.
 */
package com.quanefen.sight.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.common.ui.app.Footer;
import com.quanefen.sight.common.ui.app.GroupSectionHeader;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.contract.ScheduleResponseContract;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.activity.ScheduleResponseIntentDto;
import com.quanefen.sight.dto.app.ScheduleCategory;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.model.ScheduleShareOptionSelectModel;
import com.quanefen.sight.presenter.ScheduleResponsePresenter;
import com.quanefen.sight.view.adapter.ScheduleAttendanceListAdapter;
import com.quanefen.sight.view.adapter.ScheduleCreateMemberListAdapter;
import com.quanefen.sight.view.util.CharacterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Serves both as the presenter's view and as the attendance adapter's listener, so presenter
 * results and attendance taps update the same fields.
 */
public class ScheduleGroupResponseActivity extends BaseActivity implements ScheduleResponseContract.View,
        ScheduleAttendanceListAdapter.AttendanceListAdapterListener {
    private CharacterUtil characterUtil;

    private ScheduleResponseContract.UserActions scheduleResponsePresenter;

    // Intent information.
    private boolean isIndividual;
    private boolean isIndependent;
    private String scheduleName;
    private Integer scheduleCategory;
    private String scheduleDetail;
    private Date startTime;
    private Date endTime;
    private List<String> invitedMemberIds;
    private ScheduleShareOptionSelectModel.ShareOptionParams shareOptionParams;
    private boolean isTimeChanged;
    private boolean isChangedToShare;
    private String parentSid;
    private String scheduleId;
    /**
     * Null means the schedule is being created; setupViews and setActionBar use this to pick the
     * create wording.
     */
    private ScheduleDto.JoinInfo myJoinInfo;
    private ScheduleDto.Repetition repeatInfo;

    /**
     * finish() copies these two flags into the result: finishPrevActivity asks the previous screen
     * to close as well, and updatePrevActivity asks it to reload.
     */
    private boolean finishPrevActivity = false;
    private boolean updatePrevActivity = false;
    /**
     * Set by startScheduleResponseActivity and read by updateJoinInfo when the child screen
     * returns, so it records whether the last opened answer covers every occurrence or just one.
     */
    private boolean changeGroupSchedule = false;

    public static String INTENT_DATA = "INTENT_DATA";
    public static String RESULT_DATA = "RESULT_DATA";
    private Footer footer;
    private RecyclerView invitedMemberListView;
    private ScheduleCreateMemberListAdapter invitedMemberListAdapter;
    ScheduleAttendanceListAdapter scheduleAttendanceListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after super.onCreate, none of the setup below runs.
        if (isFinishing()) {
            return;
        }
        // Must run before setupViews, which reads scheduleName, the times, myJoinInfo, repeatInfo
        // and invitedMemberIds from the fields.
        getIntentData();
        setContentView(R.layout.activity_schedule_group_response);

        setupViews();
        setActionBar();

        taskManager = new TaskManager();
        scheduleResponsePresenter = new ScheduleResponsePresenter(this, this, taskManager);
        // prepare delivers its result to showInvitedMembers, which relies on the list view and
        // adapter created earlier in setupInvitedMemberListView.
        scheduleResponsePresenter.prepare(invitedMemberIds);

        // Only the popup's block button is wired, to the presenter's block toggle; the chat and
        // favourite buttons do nothing on this screen.
        characterUtil = new CharacterUtil(this, new CharacterUtil.EventListener() {
            @Override
            public void onDialogButtonClick(AddressBookDto.Character character) {
                scheduleResponsePresenter.toggleBlockStatus(character);
            }

            @Override
            public void onChatButtonClick(AddressBookDto.Character character) {
            }

            @Override
            public void onFavoritedDialogButtonClick(AddressBookDto.Character character) {
            }
        }, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Proceeds only when the child reports RESULT_CANCELED and supplies an Intent; any other
        // result code is ignored.
        if (resultCode != Activity.RESULT_CANCELED || data == null) {
            return;
        }

        ScheduleResponseIntentDto resultData = data.getParcelableExtra(RESULT_DATA);
        if (resultData == null) {
            return;
        }

        ScheduleDto.JoinInfo joinInfo = resultData.myJoinInfo;
        Long startTime = resultData.startTime.getTime();
        if (joinInfo != null && startTime != null) {
            updateJoinInfo(startTime, joinInfo);
        }
    }

    /**
     * Copies each field of the intent DTO; when the extra is absent, every field keeps its
     * default.
     */
    private void getIntentData() {
        ScheduleResponseIntentDto intentDto = getIntent().getParcelableExtra(INTENT_DATA);
        if (intentDto != null) {
            parentSid = intentDto.parentSid;
            scheduleId = intentDto.sid;
            myJoinInfo = intentDto.myJoinInfo;
            scheduleName = intentDto.name;
            startTime = intentDto.startTime;
            endTime = intentDto.endTime;
            scheduleCategory = intentDto.category;
            scheduleDetail = intentDto.detail;
            invitedMemberIds = intentDto.invitedMemberIds;
            repeatInfo = intentDto.repeatInfo;
            shareOptionParams = intentDto.shareOptionParams;
            isChangedToShare = intentDto.isChangedToShare;
            isTimeChanged = intentDto.isTimeChanged;
            // Null Boolean flags fall back to independent = true and individual = false.
            isIndependent = (intentDto.isIndependent != null) ? intentDto.isIndependent : true;
            isIndividual = intentDto.isIndividual != null ? intentDto.isIndividual : false;
        }
    }

    void setupViews() {
        TextView statusView = (TextView) findViewById(R.id.txt_schedule_name);
        statusView.setText(scheduleName);

        ImageView iconView = (ImageView) findViewById(R.id.img_schedule_category);
        // Finds the stored category whose key matches scheduleCategory; when none matches, the
        // icon is left unset.
        ScheduleCategory category = IterableUtils.find(DataStorage.getInstance().getScheduleCategories(),
                new Predicate<ScheduleCategory>() {
                    @Override
                    public boolean evaluate(ScheduleCategory object) {
                        return object.key == scheduleCategory;
                    }
                });
        if (category != null) {
            iconView.setImageResource(ResourceUtil.getAttribute(this, category.image));
        }

        // The current year is read before cal moves to startTime, so the check below picks the
        // short date format for a start in this year and the format with the year otherwise.
        Calendar cal = Calendar.getInstance();
        int now = cal.get(Calendar.YEAR);
        cal.setTime(startTime);
        String resourceName = (cal.get(Calendar.YEAR) == now)
                ? "format_schedule_detail_period_date"
                : "format_schedule_detail_period_date_not_this_year";
        String date = ResourceUtil.getString(this, resourceName, null,
                Collections.singletonList(startTime.getTime()));

        String startTimeString = ResourceUtil.getString(this, "format_schedule_detail_period_time", null,
                Collections.singletonList(startTime.getTime()));
        // When start and end are the same instant, the end part stays empty and the period text
        // shows only the start time.
        String endTimeString = "";
        if (startTime.getTime() != endTime.getTime()) {
            endTimeString = ResourceUtil.getString(this, "format_schedule_detail_period_time", null,
                    Collections.singletonList(endTime.getTime()));
        }
        // Combines date, start time and end time, in that order, into the period text.
        String timeText = ResourceUtil.getString(this, "format_schedule_detail_period",
                Arrays.asList(date, startTimeString, endTimeString));

        TextView timeView = (TextView) findViewById(R.id.txt_schedule_time);
        timeView.setText(timeText);
        View detailView = findViewById(R.id.view_schedule_detail);
        TextView detailTextView = (TextView) findViewById(R.id.txt_schedule_detail);
        footer = (Footer) findViewById(R.id.footer);
        // Order decides the wording: a null myJoinInfo (creation) wins over the change flags, and
        // a share change wins over a time change. Otherwise this is a plain answer and the guide
        // panel is hidden.
        if (myJoinInfo == null) {
            footer.setButtonLabel(R.string.s028_button_create);
            detailTextView.setText(R.string.s028_guide_owner);
        } else if (isChangedToShare) {
            footer.setButtonLabel(R.string.s018_button_change);
            detailTextView.setText(R.string.s018_guide_share);
        } else if (isTimeChanged) {
            footer.setButtonLabel(R.string.s018_button_change);
            detailTextView.setText(R.string.s018_guide_entry_reset);
        } else {
            footer.setButtonLabel(R.string.s014_button_answer);
            detailView.setVisibility(View.GONE);
        }
        footer.setButtonTint(ResourceUtil.getAttribute(this, "ButtonBgEnableColor"));
        footer.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionButtonClick();
            }
        });

        setupAttendanceView();
        setupInvitedMemberListView();
    }

    /**
     * Checks isTimeChanged first, while setupViews checks myJoinInfo first, so when several flags
     * are set the title and the footer wording can come from different branches.
     */
    private void setActionBar() {
        if (isTimeChanged) {
            setActionBarTitle(R.string.s018_title);
        } else if (isChangedToShare) {
            setActionBarTitle(R.string.s018_title_change_to_group);
        } else if (myJoinInfo == null) {
            setActionBarTitle(R.string.s028_title);
        } else {
            setActionBarTitle(R.string.s014_title_request);
        }
    }

    private void setupAttendanceView() {
        // onClick event.
        final RelativeLayout settingAllLayout = (RelativeLayout) findViewById(R.id.view_setting_all);
        settingAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the "all" row opens the answer screen in group mode; the start time
                // passed here does not affect which occurrence is chosen in that mode.
                startScheduleResponseActivity(startTime.getTime(), true);
            }
        });

        // Sort repeat schedule list by start time.
        Collections.sort(repeatInfo.schedules, new Comparator<ScheduleDto.RepeatSchedule>() {
            @Override
            public int compare(ScheduleDto.RepeatSchedule o1, ScheduleDto.RepeatSchedule o2) {
                // Sorts repeatInfo.schedules in place by start time, so the adapter,
                // updateJoinInfo and the group answer (which takes index 0) all see the earliest
                // occurrence first.
                return o1.startTime.compareTo(o2.startTime);
            }
        });

        // RecyclerView.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.schedule_attendance_list);

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        scheduleAttendanceListAdapter = new ScheduleAttendanceListAdapter(this, repeatInfo.schedules, this);
        recyclerView.setAdapter(scheduleAttendanceListAdapter);
        recyclerView.setFocusable(false);
    }

    private void setupInvitedMemberListView() {
        final LinearLayout invitedMemberLayout = (LinearLayout) findViewById(R.id.view_invited_members);
        // A null or empty id list hides the section, and then neither the list view nor its
        // adapter is created.
        boolean hasInvitedMembers = (invitedMemberIds != null && !invitedMemberIds.isEmpty());
        invitedMemberLayout.setVisibility(hasInvitedMembers ? View.VISIBLE : View.GONE);

        if (hasInvitedMembers) {
            invitedMemberListView = (RecyclerView) findViewById(R.id.recycler_invited_members);
            invitedMemberListView.setLayoutManager(new LinearLayoutManager(this));

            invitedMemberListAdapter = new ScheduleCreateMemberListAdapter(this,
                    new ScheduleCreateMemberListAdapter.OnClickListener() {
                        @Override
                        public void onCharacterClick(AddressBookDto.Character character) {
                            // Tapping a member opens the character popup built in onCreate.
                            characterUtil.showCharacterPopup(character);
                        }
                    });
            invitedMemberListView.setAdapter(invitedMemberListAdapter);

            GroupSectionHeader header = (GroupSectionHeader) findViewById(R.id.header_invited_members);
            header.setText(getString(R.string.s028_header_group));
            // The header count comes from the ids passed in, not from the members the presenter
            // loads later.
            header.setCount(invitedMemberIds.size(), false);
        }
    }

    /**
     * Copies join, role and comment from the returned join info into the matching occurrences,
     * then refreshes the attendance list with the same list.
     */
    private void updateJoinInfo(final Long startTime, ScheduleDto.JoinInfo joinInfo) {
        for (ScheduleDto.RepeatSchedule dto : repeatInfo.schedules) {
            // Skip closed or canceled schedules of an existing schedule.
            boolean shouldUpdate = !((scheduleId != null) &&
                    ((dto.closed != null && dto.closed) || (dto.canceled != null && dto.canceled)));
            // When answering for the whole group, every repeat schedule is updated;
            // otherwise only the one starting at startTime.
            if (shouldUpdate && (changeGroupSchedule || dto.startTime.equals(startTime))) {
                // Example: with changeGroupSchedule false and startTime 1000, only the entry whose
                // startTime equals 1000 changes. With scheduleId set, a closed or canceled entry
                // stays as it is even in group mode.
                dto.joinInfo.join = joinInfo.join;
                dto.joinInfo.role = joinInfo.role;
                dto.joinInfo.comment = joinInfo.comment;
            }
        }
        scheduleAttendanceListAdapter.setItemsAndRefresh(repeatInfo.schedules);
    }

    @Override
    public void startScheduleDetailActivity(String sid) {
        // Opens the detail screen for the given sid and closes this one.
        Intent intent = new Intent(this, ScheduleDetailActivity.class);
        intent.putExtra("SID", sid);
        startActivity(intent);
        // Must be set before finish(), which copies it into the result so the previous screen
        // closes as well.
        finishPrevActivity = true;
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    /**
     * Builds the request for the single-answer screen from one occurrence and records the mode,
     * which updateJoinInfo reads when the result comes back.
     */
    public void startScheduleResponseActivity(final Long startTime, boolean changeGroupSchedule) {
        this.changeGroupSchedule = changeGroupSchedule;
        ScheduleResponseIntentDto requestDto = new ScheduleResponseIntentDto();
        requestDto.name = scheduleName;
        requestDto.category = scheduleCategory;
        requestDto.detail = scheduleDetail;
        requestDto.myJoinInfo = myJoinInfo;
        requestDto.fromGroupResponseActivity = true;
        ScheduleDto.RepeatSchedule clickedSchedule = null;

        // If no occurrence is chosen, the request keeps this screen's myJoinInfo and leaves its
        // start and end times unset.
        if (repeatInfo.schedules != null) {
            if (changeGroupSchedule) {
                // Use the first repeat schedule when answering for the whole group.
                clickedSchedule = repeatInfo.schedules.get(0);
            } else {
                clickedSchedule = IterableUtils.find(repeatInfo.schedules, new Predicate<ScheduleDto.RepeatSchedule>() {
                    @Override
                    public boolean evaluate(ScheduleDto.RepeatSchedule object) {
                        return object.startTime == startTime;
                    }
                });
            }
        }

        if (clickedSchedule != null) {
            // The request takes the chosen occurrence's own times and join info, so the child
            // screen edits that occurrence rather than the whole schedule.
            requestDto.startTime = new Date(clickedSchedule.startTime);
            requestDto.endTime = new Date(clickedSchedule.endTime);
            requestDto.myJoinInfo = clickedSchedule.joinInfo;
        }

        Intent intent = new Intent(this, ScheduleResponseActivity.class);
        intent.putExtra(ScheduleResponseActivity.INTENT_DATA, requestDto);
        // onActivityResult ignores the request code, so every child result it accepts goes to
        // updateJoinInfo.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    @Override
    public void returnToScheduleDetailActivity() {
        // The previous screen is asked to close too only after a share or time change; it is
        // always asked to refresh.
        finishPrevActivity = isChangedToShare || isTimeChanged;
        updatePrevActivity = true;
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }

    @Override
    public void showInvitedMembers(List<AddressBookDto.Character> invitedMembers) {
        // Hides the progress indicator after the first layout pass that follows the new data, then
        // unregisters itself so later layouts don't repeat it.
        invitedMemberListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                hideProgressBar();
                invitedMemberListView.removeOnLayoutChangeListener(this);
            }
        });
        invitedMemberListAdapter.setItemsAndRefresh(invitedMembers);
    }

    private void onActionButtonClick() {
        // An existing schedule with no share or time change sends only the per-occurrence join
        // entries. Creation, or either change, sends the whole schedule.
        if (scheduleId != null && !isChangedToShare && !isTimeChanged) {
            // Only update user's join information.
            List<ScheduleDto.JoinInfo> joinInfo = new ArrayList<>();
            for (ScheduleDto.RepeatSchedule dto : repeatInfo.schedules) {
                // Disable if closed or canceled.
                if (!((dto.closed != null && dto.closed) || (dto.canceled != null && dto.canceled))) {
                    ScheduleDto.JoinInfo info = dto.joinInfo;
                    // The join info objects are the ones held in repeatInfo, so the sid is written
                    // into them as well as into the sent list.
                    info.sid = dto.sid;
                    joinInfo.add(info);
                }
            }
            // parentSid identifies the parent schedule for the update; it stays null if the intent
            // did not carry one.
            scheduleResponsePresenter.updateSchedulesEntry(parentSid, joinInfo);
        } else {
            // Create or reset the schedule.
            scheduleResponsePresenter.createOrEditSchedules(parentSid, scheduleId, scheduleName, scheduleCategory, scheduleDetail,
                    invitedMemberIds, repeatInfo, shareOptionParams, isIndependent, isIndividual);
        }
    }

    @Override
    public void onJoinStatusChanged(ScheduleDto.RepeatSchedule data, int current) {
        // Update schedule starting at data.startTime
        for (ScheduleDto.RepeatSchedule dto : repeatInfo.schedules) {
            // Only the first occurrence with the same start time is updated, and then the loop
            // stops. Its role and comment are left unchanged.
            if (dto.startTime.equals(data.startTime)) {
                dto.joinInfo.join = current;
                break;
            }
        }
    }

    @Override
    public void onEntryIconClicked(ScheduleDto.RepeatSchedule data) {
        // An icon tap answers for that single occurrence, so changeGroupSchedule becomes false.
        startScheduleResponseActivity(data.startTime, false);
    }

    @Override
    public void onDisabledItemClicked() {
        // Shows the stored dialog with this tag when the user taps an occurrence that can't be
        // answered.
        SightDialog dialog = DataStorage.getInstance().getDialogByTag("Schedule_Reaction_Ng_Close");
        new SightDialogBuilder(this, dialog, null).show();
    }

    @Override
    public void finish() {
        // The flags travel in the data Intent rather than in the result code, which is
        // RESULT_CANCELED on every exit, including back navigation.
        Intent intent = new Intent();
        intent.putExtra("ACTIVITY_NAME", this.getClass().getSimpleName());
        intent.putExtra("FINISH_PREV_ACTIVITY", finishPrevActivity);
        intent.putExtra("UPDATE_PREV_ACTIVITY", updatePrevActivity);
        setResult(Activity.RESULT_CANCELED, intent);
        super.finish();
    }
}

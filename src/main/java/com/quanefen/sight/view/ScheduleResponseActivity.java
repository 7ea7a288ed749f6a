/*
 * Shows a schedule's name, category icon and time range, and lets the user answer it with
 * attendance, a job and a comment. onCreate reads the launching Intent into fields, builds the
 * views, then hands the member ids to the presenter. The presenter later calls back into the View
 * methods here. The footer button sends the answer down one of three paths: back to the group
 * response screen as a result, a create-or-edit of the schedule, or an entry update. Every exit
 * goes through the overridden finish, except the group response path, which reports the
 * previous-screen flags to the caller.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.common.ui.app.ExpandableGridView;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.Footer;
import com.quanefen.sight.common.ui.app.GroupSectionHeader;
import com.quanefen.sight.common.ui.app.TextInput;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.contract.ScheduleResponseContract;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.activity.ScheduleResponseIntentDto;
import com.quanefen.sight.dto.app.ScheduleCategory;
import com.quanefen.sight.dto.game.ClassJob;
import com.quanefen.sight.model.ScheduleShareOptionSelectModel;
import com.quanefen.sight.presenter.ScheduleResponsePresenter;
import com.quanefen.sight.view.adapter.ScheduleCreateMemberListAdapter;
import com.quanefen.sight.view.adapter.ScheduleResponseJobListAdapter;
import com.quanefen.sight.view.util.CharacterUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * -- 主な責務 --
 * *スケジュールの参加状況を登録する画面
 */
public class ScheduleResponseActivity extends BaseActivity
        implements ScheduleResponseContract.View, ScheduleResponseJobListAdapter.OnJobClickListener {

    /**
     * Key under which the launcher puts the ScheduleResponseIntentDto extra that getInputData
     * reads.
     */
    public static String INTENT_DATA = "INTENT_DATA";

    //Intentで受け取るデータ
    private boolean fromGroupResponseActivity = false;
    /**
     * Set once from the Intent and passed unchanged to both presenter calls.
     */
    private String parentSid;
    private String scheduleId;        //スケジュールIDがある場合は編集
    /**
     * Null means the user has no existing answer. setupViews and setActionBar treat that as the
     * create case, and verifyResponse then skips its dirty check.
     */
    private ScheduleDto.JoinInfo myJoinInfo;
    private Date startTime;
    private Date endTime;
    private ScheduleDto.Repetition repeatInfo;
    private String scheduleName;
    private Integer scheduleCategory;
    private String scheduleDetail;
    private List<String> invitedMemberIds;
    private boolean isChangedToShare;
    /**
     * When this or isChangedToShare is set, setupAttendanceView leaves joinStatus at its initial
     * 0, so any earlier answer is shown reset to unanswered.
     */
    private boolean isTimeChanged;
    private boolean isIndependent;
    private boolean isIndividual;
    private ScheduleShareOptionSelectModel.ShareOptionParams shareOptionParams;
    private ScheduleResponseContract.UserActions scheduleResponsePresenter;

    /**
     * A stored join value of 3 is folded into 0 by setupAttendanceView, so only 0, 1 or 2 is sent.
     */
    private int joinStatus = 0; // 0: 無回答、1: 出席、2: 欠席
    /**
     * Position of the last ACTION_DOWN, used by dispatchTouchEvent to tell a tap from a drag.
     */
    private float touchX, touchY;
    /**
     * Stays null if no job matched the default lookup. buildJoinInfo then sends an empty role.
     */
    private ClassJob participatingJob;

    private Footer footer;
    private TextInput inputComment;
    private ExpandableGridView jobListView;
    private RecyclerView invitedMemberListView;
    private ScheduleResponseJobListAdapter jobListAdapter;
    private ScheduleCreateMemberListAdapter invitedMemberListAdapter;

    /**
     * Both flags are written into the result extras by finish, so they must be set before finish
     * is called.
     */
    private boolean finishPrevActivity = false;
    private boolean updatePrevActivity = false;

    private CharacterUtil characterUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class may already have started finishing during its own onCreate; the rest of
        // the setup is skipped then.
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        // Must run before setupViews and setActionBar, which read the fields it fills.
        getInputData();

        setContentView(R.layout.activity_schedule_response);
        setupViews();
        setActionBar();

        // The base-class task manager is created before the presenter, which receives it in its
        // constructor.
        taskManager = new TaskManager();
        scheduleResponsePresenter = new ScheduleResponsePresenter(this, this, taskManager);
        scheduleResponsePresenter.prepare(invitedMemberIds);

        // Created after setupViews, but it is only used inside the invited-member click listener,
        // so it exists before any tap can reach it.
        characterUtil = new CharacterUtil(this, new CharacterUtil.EventListener() {
            @Override
            public void onDialogButtonClick(AddressBookDto.Character character) {
                scheduleResponsePresenter.toggleBlockStatus(character);
            }

            @Override
            public void onChatButtonClick(AddressBookDto.Character character) {
                // 何もしない
            }

            @Override
            public void onFavoritedDialogButtonClick(AddressBookDto.Character character) {
                // 何もしない
            }
        }, false);
    }

    /**
     * If the extra is absent, every field keeps its default, such as false flags and null
     * references.
     */
    private void getInputData() {
        ScheduleResponseIntentDto intentData = getIntent().getParcelableExtra(INTENT_DATA);
        if (intentData != null) {
            parentSid = intentData.parentSid;
            scheduleId = intentData.sid;
            myJoinInfo = intentData.myJoinInfo;
            scheduleName = intentData.name;
            startTime = intentData.startTime;
            endTime = intentData.endTime;
            scheduleCategory = intentData.category;
            scheduleDetail = intentData.detail;
            invitedMemberIds = intentData.invitedMemberIds;
            repeatInfo = intentData.repeatInfo;
            fromGroupResponseActivity = intentData.fromGroupResponseActivity;
            shareOptionParams = intentData.shareOptionParams;
            isChangedToShare = intentData.isChangedToShare;
            isTimeChanged = intentData.isTimeChanged;
            // A missing value defaults to independent true and individual false.
            isIndependent = (intentData.isIndependent != null) ? intentData.isIndependent : true;
            isIndividual = (intentData.isIndividual != null) ? intentData.isIndividual : false;
        }
    }

    void setupViews() {
        TextView scheduleNameTextView = findViewById(R.id.txt_schedule_name);
        scheduleNameTextView.setText(scheduleName);

        ImageView categoryImageView = findViewById(R.id.img_schedule_category);
        // Finds the category whose key matches the schedule's. If none matches, no icon is set.
        ScheduleCategory type = IterableUtils.find(DataStorage.getInstance().getScheduleCategories(), new Predicate<ScheduleCategory>() {
            @Override
            public boolean evaluate(ScheduleCategory object) {
                return object.key == scheduleCategory;
            }
        });
        if (type != null) {
            categoryImageView.setImageResource(ResourceUtil.getAttribute(this, type.image));
        }
        Calendar calendar = Calendar.getInstance();
        int thisYear = calendar.get(Calendar.YEAR);
        // Chooses the date format by year. A start in the current year uses the short format, and
        // any other year uses the not-this-year format.
        calendar.setTime(startTime);
        String formatDate = ResourceUtil.getString(this, (calendar.get(Calendar.YEAR) == thisYear) ? "format_schedule_detail_period_date" : "format_schedule_detail_period_date_not_this_year", null, Collections.singletonList(startTime.getTime()));
        String formatStartTime = ResourceUtil.getString(this, "format_schedule_detail_period_time", null, Collections.singletonList(startTime.getTime()));
        // For example, a start and end both at 19:00 produce an empty end string, so only the
        // start time is displayed.
        String formatEndTime = (startTime.getTime() == endTime.getTime())
                ? ""    // 開始と終了が同時刻の場合は、終了時刻を表示しない
                : ResourceUtil.getString(this, "format_schedule_detail_period_time", null, Collections.singletonList(endTime.getTime()));
        TextView scheduleTimeTextView = findViewById(R.id.txt_schedule_time);
        scheduleTimeTextView.setText(ResourceUtil.getString(this, "format_schedule_detail_period", Arrays.asList(formatDate, formatStartTime, formatEndTime)));

        View scheduleDetailView = findViewById(R.id.view_schedule_detail);
        TextView scheduleDetailTextView = findViewById(R.id.txt_schedule_detail);
        footer = findViewById(R.id.footer);

        // The branch order sets the precedence: group response first, then a new answer, then a
        // share change, then a time change, and otherwise a plain answer. Only the share and time
        // changes show guidance text.
        if (fromGroupResponseActivity) {
            footer.setButtonLabel(R.string.common_button_done);
            scheduleDetailView.setVisibility(View.GONE);
        } else if (myJoinInfo == null) {
            footer.setButtonLabel(R.string.s028_button_create);
            scheduleDetailTextView.setText(R.string.s028_guide_owner);
        } else if (isChangedToShare) {
            footer.setButtonLabel(R.string.s018_button_change);
            scheduleDetailTextView.setText(R.string.s018_guide_share);
        } else if (isTimeChanged) {
            footer.setButtonLabel(R.string.s018_button_change);
            scheduleDetailTextView.setText(R.string.s018_guide_entry_reset);
        } else {
            footer.setButtonLabel(R.string.s014_button_answer);
            scheduleDetailView.setVisibility(View.GONE);
        }
        footer.setButtonTint(ResourceUtil.getAttribute(this, "ButtonBgEnableColor"));
        footer.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionButtonClick();
            }
        });

        // The comment view must exist first. setupJobSelectorView calls onJobClick, which reaches
        // verifyResponse and reads inputComment. Setting the comment text also fires
        // afterTextChanged, which needs footer to be assigned already.
        setupCommentView();
        setupAttendanceView();
        setupJobSelectorView();
        setupInvitedMemberListView();

        // Sets the initial footer enabled state; in the cases where verifyResponse returns early,
        // the button is left as it is.
        verifyResponse();
    }

    private void setActionBar() {
        // The precedence here checks a time change before a share change, the reverse of
        // setupViews. A join value outside 0 to 3 sets no title.
        if (isTimeChanged) {
            setActionBarTitle(R.string.s018_title);
        } else if (isChangedToShare) {
            setActionBarTitle(R.string.s018_title_change_to_group);
        } else if (myJoinInfo == null) {
            setActionBarTitle(R.string.s028_title);
        } else {
            switch (myJoinInfo.join) {
                case 0:
                case 3:
                    setActionBarTitle(R.string.s014_title_request);
                    break;
                case 1:
                    setActionBarTitle(R.string.s014_title_present);
                    break;
                case 2:
                    setActionBarTitle(R.string.s014_title_absent);
                    break;
            }
        }
    }

    private void setupAttendanceView() {
        LinearLayout acceptView = findViewById(R.id.view_accept);
        LinearLayout declineView = findViewById(R.id.view_decline);
        LinearLayout unansweredView = findViewById(R.id.view_unanswered);
        ((TextView)acceptView.findViewById(R.id.txt_attendance)).setText(R.string.schedule_entry_present);
        ((TextView)declineView.findViewById(R.id.txt_attendance)).setText(R.string.schedule_entry_absent);
        ((TextView)unansweredView.findViewById(R.id.txt_attendance)).setText(R.string.schedule_entry_no_answer);

        RadioButton acceptBtn = acceptView.findViewById(R.id.btn_radio);
        RadioButton declineBtn = declineView.findViewById(R.id.btn_radio);
        RadioButton unansweredBtn = unansweredView.findViewById(R.id.btn_radio);

        // The three rows act as one radio group by hand: each click checks its own button, clears
        // the other two, records the status and re-checks whether the answer changed.
        acceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptBtn.setChecked(true);
                declineBtn.setChecked(false);
                unansweredBtn.setChecked(false);
                joinStatus = 1;
                verifyResponse();
            }
        });
        declineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptBtn.setChecked(false);
                declineBtn.setChecked(true);
                unansweredBtn.setChecked(false);
                joinStatus = 2;
                verifyResponse();
            }
        });
        unansweredView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptBtn.setChecked(false);
                declineBtn.setChecked(false);
                unansweredBtn.setChecked(true);
                joinStatus = 0;
                verifyResponse();
            }
        });

        // With a time or share change, joinStatus is still 0 here, so only unanswered is checked.
        if (isTimeChanged || isChangedToShare) {
            unansweredBtn.setChecked((joinStatus == 0));
        } else if (myJoinInfo != null){
            // For example, a stored join of 3 gives joinStatus 0 and checks unanswered, while a
            // stored 2 checks decline.
            joinStatus = (myJoinInfo.join == 3) ? 0 : myJoinInfo.join;
            acceptBtn.setChecked((joinStatus == 1));
            declineBtn.setChecked((joinStatus == 2));
            unansweredBtn.setChecked((joinStatus == 0));
        } else {
            unansweredBtn.setChecked((joinStatus == 0));
        }
    }

    private void setupJobSelectorView() {
        jobListView = findViewById(R.id.grid_job);
        jobListAdapter = new ScheduleResponseJobListAdapter(this, jobListView, this);
        jobListView.setAdapter(jobListAdapter);
        jobListView.setExpanded(true);
        LinearLayout jobSelectorView = findViewById(R.id.selector_job);
        jobSelectorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the job grid open or closed on each tap of the selector.
                setJobViewVisibility(jobListView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        List<ClassJob> jobs = DataStorage.getInstance().getScheduleJobs();
        // With an existing answer, the default is the job whose label equals the stored role.
        // Otherwise it is the job with key 0, meaning unspecified.
        ClassJob defaultJob = IterableUtils.find(jobs, new Predicate<ClassJob>() {
            @Override
            public boolean evaluate(ClassJob object) {
                if (myJoinInfo != null) {
                    return object.label.equals(myJoinInfo.role);
                } else {
                    return object.key.equals(0);    // 未指定を初期値にする
                }
            }
        });

        if (defaultJob != null) {
            // Selecting the default through onJobClick fills the selector's icon and text and
            // closes the grid, just as a user tap would.
            onJobClick(defaultJob);
        }
        jobListAdapter.setJobsAndRefresh(jobs);
    }

    private void setJobViewVisibility(int visibility) {
        jobListView.setVisibility(visibility);
        QUANEFENAppIcon jobIcon = findViewById(R.id.icon_display_job);
    }

    private void setupCommentView() {
        inputComment = findViewById(R.id.txt_input_comment);

        inputComment.setHint(R.string.s014_header_comment);
        // The maximum comment length comes from an app-defined value rather than a constant.
        final int MAX_CHAR_LENGTH_OF_MESSAGE = DataStorage.getInstance().getAppDefineInteger("SCHEDULE_MAXLENGTH_MESSAGE");
        inputComment.setMaxLength(MAX_CHAR_LENGTH_OF_MESSAGE);
        inputComment.setOnTextChangedListener(new TextInput.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // 何もしない
            }

            @Override
            public void afterTextChanged(Editable s) {
                verifyResponse();
            }
        });

        // Filling the stored comment makes the field start equal to myJoinInfo.comment, so
        // verifyResponse sees no change until the user edits it.
        if (myJoinInfo != null) {
            inputComment.setText(myJoinInfo.comment);
        }
    }

    private void setupInvitedMemberListView() {
        LinearLayout invitedMembersView = findViewById(R.id.view_invited_members);
        // With no invited ids, the section is hidden and the list view and adapter are never
        // created.
        boolean isVisible = invitedMemberIds != null && !invitedMemberIds.isEmpty();
        invitedMembersView.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        if (!isVisible) {
            return;
        }

        invitedMemberListView = findViewById(R.id.recycler_invited_members);
        invitedMemberListView.setLayoutManager(new LinearLayoutManager(this));
        invitedMemberListAdapter = new ScheduleCreateMemberListAdapter(this, new ScheduleCreateMemberListAdapter.OnClickListener() {
            @Override
            public void onCharacterClick(AddressBookDto.Character character) {
                characterUtil.showCharacterPopup(character);
            }
        });

        invitedMemberListView.setAdapter(invitedMemberListAdapter);
        GroupSectionHeader header = findViewById(R.id.header_invited_members);
        header.setText(getString(R.string.s028_header_group));
        // The header count uses the number of ids from the Intent, not the number of members the
        // presenter later loads.
        header.setCount(invitedMemberIds.size(), false);
    }

    private void verifyResponse() {
        boolean isDirty = false;

        // Only the plain re-answer case is checked. Group response, time change, share change and
        // new answers leave the button state unchanged here.
        if (fromGroupResponseActivity || isTimeChanged || isChangedToShare || myJoinInfo == null) {
            return;
        } else {
            // The answer is dirty if the status, role or comment differs from the stored one. A
            // null job counts as unchanged. For example, a stored join of 1 with the same role and
            // comment disables the button, and switching to decline enables it.
            if (joinStatus != myJoinInfo.join ||
                    !(participatingJob == null || participatingJob.label.equals(myJoinInfo.role)) ||
                    !inputComment.getText().equals(myJoinInfo.comment)) {
                isDirty = true;
            }
        }
        footer.setButtonEnabled(isDirty);
    }

    @Override
    public void startScheduleDetailActivity(String sid) {
        Intent intent = new Intent(ScheduleResponseActivity.this, ScheduleDetailActivity.class);
        intent.putExtra("SID", sid);
        startActivity(intent);
        // The flag is set before finish so the overridden finish puts it in the result extras.
        finishPrevActivity = true;
        finish();
        ScheduleResponseActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    @Override
    public void returnToScheduleDetailActivity() {
        // The previous screen is asked to close only when the schedule was changed to shared or
        // had its time changed. In every case it is asked to refresh.
        finishPrevActivity = isChangedToShare || isTimeChanged;
        updatePrevActivity = true;
        finish();
        ScheduleResponseActivity.this.overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }

    private void returnToGroupResponseActivity() {
        ScheduleResponseIntentDto intentData = new ScheduleResponseIntentDto();
        intentData.startTime = startTime;
        // Hands the built answer and start time back to the group response screen instead of
        // saving it here.
        intentData.myJoinInfo = buildJoinInfo();
        Intent intent = new Intent();
        intent.putExtra(ScheduleGroupResponseActivity.RESULT_DATA, intentData);
        setResult(RESULT_CANCELED, intent);
        // Calls the base finish directly, because the overridden finish would call setResult again
        // and replace this result with the flag extras.
        super.finish();
    }

    @Override
    public void showInvitedMembers(List<AddressBookDto.Character> invitedMembers) {
        // A one-shot listener hides the progress bar after the list first lays out with the new
        // items, then removes itself so later layouts do not repeat it.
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
        // A missing scheduleId means a new schedule, and a share or time change also goes through
        // create-or-edit. Otherwise only this user's entry is updated.
        if (fromGroupResponseActivity) {
            returnToGroupResponseActivity();
        } else if (scheduleId == null || isChangedToShare || isTimeChanged) {
            // Replaces the repetition's schedule list with the single occurrence being answered,
            // carrying the built answer.
            repeatInfo.schedules = Collections.singletonList(
                    new ScheduleDto.RepeatSchedule(
                        scheduleId,
                        startTime.getTime(),
                        endTime.getTime(),
                        buildJoinInfo()
                    ));
            scheduleResponsePresenter.createOrEditSchedules(parentSid, scheduleId, scheduleName, scheduleCategory, scheduleDetail, invitedMemberIds, repeatInfo, shareOptionParams, isIndependent, isIndividual);
        } else {
            ScheduleDto.JoinInfo updatedJoinInfo = buildJoinInfo();
            // The entry update identifies the schedule by setting sid on the join info, which
            // buildJoinInfo does not set.
            updatedJoinInfo.sid = scheduleId;
            scheduleResponsePresenter.updateSchedulesEntry(parentSid, Collections.singletonList(updatedJoinInfo));
        }
    }

    private ScheduleDto.JoinInfo buildJoinInfo() {
        // Uses the current attendance, the selected job's label or an empty string when none is
        // selected, and the comment field's text.
        return new ScheduleDto.JoinInfo(joinStatus, (participatingJob != null) ? participatingJob.label : "", inputComment.getText());
    }

    @Override
    public void onJobClick(ClassJob job) {
        participatingJob = job;
        LinearLayout jobSelectorView = findViewById(R.id.selector_job);
        ((ImageView)jobSelectorView.findViewById(R.id.img_job)).setImageResource(ResourceUtil.getAttribute(this, job.image));
        ((TextView)jobSelectorView.findViewById(R.id.txt_job)).setText((job.key == 0) ? getString(R.string.schedule_job_unspecified) : job.name);
        // Closes the grid after a pick, then re-checks whether the answer now differs from the
        // stored one.
        setJobViewVisibility(View.GONE);
        verifyResponse();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                touchX = ev.getX();
                touchY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float moveX = Math.abs(ev.getX() - touchX);
                float moveY = Math.abs(ev.getY() - touchY);
                // Movement under 10 pixels on both axes counts as a tap. For example, down at
                // (100, 200) and up at (105, 208) moves 5 and 8 and is forwarded, while up at
                // (100, 215) moves 15 vertically and is not.
                if (moveX < 10 && moveY < 10) {
                    inputComment.verifyTouch(ev);
                }
                break;
        }
        // The event is always passed on to normal dispatch, whether or not the comment field was
        // given it.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // The result is always RESULT_CANCELED. The caller reads this activity's class name and
        // the two flags from the extras to decide whether to close or refresh itself.
        Intent data = new Intent();
        data.putExtra("ACTIVITY_NAME", this.getClass().getSimpleName());
        data.putExtra("FINISH_PREV_ACTIVITY", finishPrevActivity);
        data.putExtra("UPDATE_PREV_ACTIVITY", updatePrevActivity);
        setResult(RESULT_CANCELED, data);
        super.finish();
    }
}

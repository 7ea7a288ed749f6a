/*
 * Shows one schedule and lets the user act on it: a two-tab pager with info and members, a footer
 * with the user's own join status, and a side drawer for notifications, alarms, edit, copy, close,
 * cancel and delete. Data comes in through the ScheduleDetailContract.View callbacks that the
 * presenter calls, with showSchedule at the centre: it stores the schedule, rebuilds the drawer,
 * the tabs and the footer, and shows any pending alarm notice. User actions go back out as
 * presenter calls or as child activities started for a result. For repeating schedules, the choice
 * made in a shared target dialog is kept in editType and read later when the edit, close or cancel
 * targets are built. The overridden finish always reports the schedule id and the deleted and
 * alarm-changed flags to the caller.
 */
package com.quanefen.sight.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.AddressBookService;
import com.quanefen.sight.api.ChatRoomService;
import com.quanefen.sight.api.ScheduleService;
import com.quanefen.sight.common.NotificationKey;
import com.quanefen.sight.common.ui.app.CustomViewPager;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.Footer;
import com.quanefen.sight.common.ui.app.LinkPreviewDialog;
import com.quanefen.sight.common.ui.app.MasterRelativeLayout;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.ui.app.SightLinkMovementMethod;
import com.quanefen.sight.common.ui.app.ViewPagerAdapter;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.ScheduleDetailContract;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.activity.ScheduleResponseIntentDto;
import com.quanefen.sight.dto.activity.ScheduleSettingsIntentDto;
import com.quanefen.sight.dto.app.ScheduleAlarm;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.dto.game.ClassJob;
import com.quanefen.sight.model.ScheduleAlarmSetting;
import com.quanefen.sight.presenter.ScheduleDetailPresenter;
import com.quanefen.sight.view.adapter.CharacterIconListAdapter;
import com.quanefen.sight.view.adapter.RepeatScheduleListAdapter;
import com.quanefen.sight.view.adapter.ScheduleDetailMemberListAdapter;
import com.quanefen.sight.view.fragment.ScheduleDetailInfoFragment;
import com.quanefen.sight.view.fragment.ScheduleDetailMembersFragment;
import com.quanefen.sight.view.util.CharacterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Each interface it implements brings in callbacks from one collaborator: the presenter (View),
 * the member list menu, link taps in text, the info fragment's buttons, and taps on the list of
 * repeat occurrences.
 */
public class ScheduleDetailActivity extends TabbedBaseActivity
        implements ScheduleDetailContract.View,
        ScheduleDetailMemberListAdapter.OnMenuItemClickListener,
        SightLinkMovementMethod.LinkMovementListener,
        ScheduleDetailInfoFragment.OnClickListener,
        RepeatScheduleListAdapter.OnClickListener {
    // UI Elements
    private LinearLayout contentView;
    /**
     * Drawer header; setDrawerSettings fills it with the schedule title.
     */
    private TextView menuHeaderTitle;
    private QUANEFENAppIcon settingsButton;
    /**
     * Hidden when the schedule has exactly one member, both here and for the tab bar in
     * showSchedule.
     */
    private LinearLayout membersSection;
    /**
     * Management rows (edit, copy, delete or cancel, close); setDrawerManageSection shows them
     * only when the current character owns the schedule.
     */
    private LinearLayout manageSection;
    private LinearLayout notificationSection;
    private RelativeLayout menuScheduleNotification;
    private Switch notificationSwitch;
    private RelativeLayout menuScheduleCopy;
    private RelativeLayout menuScheduleEdit;
    private RelativeLayout menuScheduleDelete;
    private RelativeLayout menuScheduleCancel;
    private RelativeLayout menuScheduleClose;
    /**
     * Divider shown or hidden together with the close row, so it never appears without it.
     */
    private View menuScheduleCloseDivider;
    private Switch closeScheduleSwitch;
    private RelativeLayout menuScheduleAlarm;
    private TextView scheduleAlarmText;
    /**
     * Built again each time setScheduleAlarmDialog runs; its values are 0..n-1 and index into
     * alarmMap.
     */
    private NumberPicker alarmPicker;
    private RecyclerView memberListView;
    private CustomViewPager viewPager;
    private ScheduleDetailInfoFragment infoFragment;
    private ScheduleDetailMembersFragment membersFragment;
    private Footer footer;
    private LinkPreviewDialog linkPreviewDialog;
    /**
     * Shared by the edit, close and cancel target dialogs, so only one of them can be open at a
     * time; each show method returns early while it is showing.
     */
    private SightDialogBuilder selectTargetDialogBuilder;
    /**
     * A notice waiting to be shown; the setAlarm...Dialog callbacks fill it, and
     * handleShowingAlarmSettingChangedDialogs shows it once and clears it.
     */
    private SightDialogBuilder alarmSettingChangedDialogBuilder;
    private CharacterIconListAdapter memberListAdapter;
    private Dialog scheduleAlarmDialog;

    // Data
    public String sid;
    /**
     * The last schedule passed to showSchedule; most menu actions and dialogs read it, so none of
     * them can run before the first load completes.
     */
    private ScheduleDto.Schedule schedule;
    /**
     * The current user's join entry for this occurrence (sid), taken from repeatInfo.schedules;
     * when it is null the footer is hidden.
     */
    private ScheduleDto.JoinInfo myJoinInfo;
    private List<ClassJob> scheduleJobs;
    /**
     * Every alarm choice from DataStorage; element 0 is the default when no setting is stored for
     * this schedule.
     */
    List<ScheduleAlarm> scheduleAlarmList = new ArrayList<>();
    /**
     * Maps a picker position to its alarm; positions are packed from 0, with entries that have an
     * empty tag skipped.
     */
    private SparseArray<ScheduleAlarm> alarmMap = new SparseArray<>();
    private ScheduleAlarm currentAlarm;
    /**
     * Set true by showSchedule so that onResume reloads from cache on later returns;
     * onActivityResult clears it because it makes its own reload.
     */
    private boolean shouldLoadFromCache = false;
    private boolean delete = false;  // An indicator of whether this schedule has been deleted
    /**
     * Set by updateAlarmSettingDisplay and returned as the ALARM_CHANGED extra in finish.
     */
    private boolean alarmSettingChanged = false;
    /**
     * Target scope for repeating schedules: ALL covers the whole group, SUBSEQUENT covers this
     * occurrence and later ones by start time, SINGLE covers only this sid.
     */
    public static final Integer EDIT_TYPE_ALL = 1;
    public static final Integer EDIT_TYPE_SUBSEQUENT = 2;
    public static final Integer EDIT_TYPE_SINGLE = 3;
    /**
     * Starts as SINGLE and is overwritten to ALL whenever buildEditTargetSelectDialog runs, since
     * its radioGroup.check fires the change listener; the value then stays until the next radio
     * change.
     */
    private int editType = EDIT_TYPE_SINGLE;

    // Presenter
    private ScheduleDetailContract.UserActions scheduleDetailPresenter;

    /* Activity lifecycle methods */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base onCreate has already finished the activity, no views, presenter or load are
        // set up.
        if (isFinishing()) return;

        // The schedule id this screen shows; each load, reload and result extra uses it.
        sid = getIntent().getStringExtra("SID");
        scheduleJobs = DataStorage.getInstance().getScheduleJobs();
        scheduleAlarmList = DataStorage.getInstance().getScheduleAlarms();

        setContentView(R.layout.activity_schedule_detail, R.layout.drawer_schedule_detail);
        setDrawer(this, R.id.drawer_schedule_detail);
        // Views must exist before the presenter is built and the load starts, because the
        // presenter's callbacks write into them.
        setupViews();

        AddressBookService addressBookService =
                ((SightApplication) getApplication()).getAddressBookService();
        ChatRoomService chatRoomService =
                ((SightApplication) getApplication()).getChatRoomService();
        ScheduleService scheduleService =
                ((SightApplication) getApplication()).getScheduleService();
        scheduleDetailPresenter =
                new ScheduleDetailPresenter(this, this, addressBookService, chatRoomService,
                        scheduleService);

        // An asynchronous load; the result comes back through showSchedule or handleError.
        scheduleDetailPresenter.loadSchedule(sid);
        scheduleDetailPresenter.updateNotificationBadge(sid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The drawer stays hidden here and is made visible in showSchedule once data is available.
        setDrawerVisibility(false, false);

        // False on the first resume and true only after a successful showSchedule, so the first
        // display always comes from loadSchedule.
        if (shouldLoadFromCache) {
            scheduleDetailPresenter.loadUpdatedScheduleFromCache(sid);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android delivers onActivityResult before onResume, so clearing the flag here makes the
        // following onResume skip its cache reload.
        shouldLoadFromCache = false;  // Prevent the schedule from being loaded twice

        // Child screens of interest report with RESULT_CANCELED plus UPDATE_PREV_ACTIVITY, which
        // is the same convention this activity's own finish uses.
        if (resultCode == RESULT_CANCELED && data != null) {
            if (data.getBooleanExtra("UPDATE_PREV_ACTIVITY", false)) {
                // The delete flag takes the child's START_TIME_CHANGED extra, so it reaches the
                // caller through the DELETED extra in finish.
                delete = data.getBooleanExtra("START_TIME_CHANGED", false);

                // The member list screen only changes join status, so it gets a members-only
                // refresh; any other child gets a full schedule reload.
                if (data.getStringExtra("ACTIVITY_NAME").equals("ScheduleMemberListActivity")) {
                    // After changing a user team join status
                    scheduleDetailPresenter.updateMembers();

                } else {
                    // After adding, editing, or canceling a schedule
                    scheduleDetailPresenter.loadUpdatedSchedule(sid);
                }
            }
        }
    }

    // 画面初期化
    private void setupViews() {
        //各種部品のセットアップ
        contentView = findViewById(R.id.view_content);
        settingsButton = findViewById(R.id.btn_settings);
        membersSection = findViewById(R.id.section_members);
        manageSection = findViewById(R.id.section_manage);
        menuHeaderTitle = findViewById(R.id.menu_header_title);
        notificationSection = findViewById(R.id.section_notification);
        menuScheduleNotification = findViewById(R.id.menu_schedule_notification);
        notificationSwitch = findViewById(R.id.switch_schedule_notify);
        menuScheduleAlarm = findViewById(R.id.menu_schedule_alarm);
        scheduleAlarmText = findViewById(R.id.txt_schedule_alarm);
        menuScheduleEdit = findViewById(R.id.menu_schedule_edit);
        menuScheduleClose = findViewById(R.id.menu_schedule_close);
        closeScheduleSwitch = findViewById(R.id.switch_schedule_close);
        menuScheduleCloseDivider = findViewById(R.id.divider_menu_schedule_close);
        menuScheduleDelete = findViewById(R.id.menu_schedule_delete);
        menuScheduleCancel = findViewById(R.id.menu_schedule_cancel);
        menuScheduleCopy = findViewById(R.id.menu_schedule_copy);

        memberListView = findViewById(R.id.recycler_member_list);
        // A horizontal list of member icons; showDrawerMemberList decides how many of them fit.
        memberListView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        memberListAdapter = new CharacterIconListAdapter(this);
        memberListView.setAdapter(memberListAdapter);

        // Consuming ACTION_MOVE stops the switch from being toggled by dragging its thumb, so only
        // a tap (the click listener below) can change it.
        notificationSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) return true;
                return false;
            }
        });

        notificationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the switch has already flipped, so checked is the
                // requested value; the flip is undone and the request is sent, and the switch only
                // shows the new state once updatePushNotification is called.
                final boolean checked = notificationSwitch.isChecked();
                notificationSwitch.setChecked(!checked);

                scheduleDetailPresenter.setPushNotification(sid, checked);
            }
        });

        menuScheduleAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showScheduleAlarmPickerDialog();
            }
        });

        // Off until showSchedule enables it, so the drawer cannot be opened on an empty screen.
        setDrawerEnable(false);

        // ViewPagerの初期化
        viewPager = findViewById(R.id.view_pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Keeps the one other page alive, since there are only two tabs (info and members).
        viewPager.setOffscreenPageLimit(1);

        // View初期化
        CharacterUtil characterUtil =
                new CharacterUtil(this, new CharacterUtil.EventListener() {
                    // The same CharacterUtil goes to both fragments, so chat, block and favourite
                    // taps from either tab reach the same presenter methods.
                    @Override
                    public void onChatButtonClick(AddressBookDto.Character character) {
                        scheduleDetailPresenter.createTalkRoom(character);
                    }

                    @Override
                    public void onDialogButtonClick(AddressBookDto.Character character) {
                        scheduleDetailPresenter.toggleBlockStatus(character);
                    }

                    @Override
                    public void onFavoritedDialogButtonClick(AddressBookDto.Character character) {
                        // Sends the opposite of the character's current flag, so each tap toggles
                        // favourite status.
                        scheduleDetailPresenter.setFavoriteStatus(
                                Collections.singletonList(character), !character.isFavorited);
                    }
                });
        infoFragment = ScheduleDetailInfoFragment.newInstance(characterUtil, this, this, this);
        membersFragment =
                ScheduleDetailMembersFragment.newInstance(characterUtil, this, this);

        // The order of addFragment must match the tab icons below: page 0 is info and page 1 is
        // members.
        adapter.addFragment(infoFragment, "info");
        adapter.addFragment(membersFragment, "members");
        viewPager.setAdapter(adapter);
        setupTabs(viewPager, new ArrayList<>(Arrays.asList(
                new TabData(null, R.string.ICON_app_schedule_detail, null),
                new TabData(null, R.string.ICON_app_schedule_member, null)
        )));
        footer = findViewById(R.id.footer);
        footer.setInfoVisibility(View.VISIBLE);
    }

    // サイドメニュー設定
    private void setDrawerSettings(final ScheduleDto.Schedule schedule) {
        // Runs on every showSchedule, so all the drawer state below is set again from the latest
        // schedule.
        menuHeaderTitle.setText(schedule.title);

        // A canceled schedule dims its controls to 0.2 alpha and disables them; nothing in this
        // method turns them back on for a schedule that is not canceled.
        if (schedule.canceled) {
            settingsButton.setEnabled(false);
            settingsButton.setAlpha(0.2f);
            menuScheduleNotification.setEnabled(false);
            menuScheduleNotification.setAlpha(0.2f);
            notificationSwitch.setEnabled(false);
            menuScheduleAlarm.setEnabled(false);
            menuScheduleAlarm.setAlpha(0.2f);
            menuScheduleEdit.setEnabled(false);
            menuScheduleEdit.setAlpha(0.2f);
            menuScheduleClose.setEnabled(false);
            menuScheduleClose.setAlpha(0.2f);
            closeScheduleSwitch.setEnabled(false);
            menuScheduleCancel.setEnabled(false);
            menuScheduleCancel.setAlpha(0.2f);
        }

        notificationSection.setVisibility(View.VISIBLE);

        // Only the schedule's owner (cid equal to the current character id) gets the management
        // section and the notification row.
        if (schedule.cid.equals(
                ((SightApplication) getApplication()).getMyCharacterId())) {
            setDrawerManageSection(schedule);

            menuHeaderTitle.setVisibility(View.VISIBLE);
            // A schedule whose only member is its owner has no one to notify, so the row is
            // hidden.
            menuScheduleNotification.setVisibility(
                    schedule.characters.size() == 1 ? View.GONE : View.VISIBLE);

        } else {
            settingsButton.setVisibility(View.GONE);
            manageSection.setVisibility(View.GONE);
            menuScheduleNotification.setVisibility(View.GONE);
        }
        membersSection.setVisibility(
                schedule.characters.size() == 1 ? View.GONE : View.VISIBLE);
        // Runs after the drawer setup on every load, which also rebuilds the alarm picker dialog.
        setScheduleAlarm();
    }

    // スケジュールアラーム設定
    private void setScheduleAlarm() {
        // Reads the stored per-schedule alarm from the presenter; null means none has been chosen
        // yet.
        ScheduleAlarmSetting scheduleAlarmSetting =
                scheduleDetailPresenter.getCurrentScheduleAlarmSetting(sid);

        if (scheduleAlarmSetting != null) {
            currentAlarm =
                    IterableUtils.find(scheduleAlarmList, new Predicate<ScheduleAlarm>() {
                        @Override
                        public boolean evaluate(final ScheduleAlarm object) {
                            // Finds the alarm whose key matches the stored alarmKey in the full
                            // list, including entries with an empty tag.
                            return object.key == scheduleAlarmSetting.alarmKey;
                        }
                    });
        } else {
            // With no stored setting the first list entry is used; an empty list would make get(0)
            // throw.
            currentAlarm = scheduleAlarmList.get(0);
        }

        scheduleAlarmText.setText(ResourceUtil.getResource("string", currentAlarm.tag));
        setScheduleAlarmDialog();
    }

    // スケジュールアラームDIalog設定
    private void setScheduleAlarmDialog() {
        List<String> list = new ArrayList<>();
        // Only alarms with a non-empty tag get a picker row, so picker positions and list indexes
        // can differ. Example: tags "a", "", "b" give displayed values for "a" and "b" and
        // alarmMap {0: alarm 0, 1: alarm 2}.
        for (int i = 0; i < scheduleAlarmList.size(); i++) {
            if (!scheduleAlarmList.get(i).tag.isEmpty()) {
                list.add(getString(ResourceUtil.getResource("string", scheduleAlarmList.get(i).tag)));
                // The key is list.size() - 1, the position just appended, so keys stay contiguous
                // from 0 and a rebuild overwrites the same keys.
                alarmMap.put(list.size() - 1, scheduleAlarmList.get(i));
            }
        }

        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.picker_schedule_alarm, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);

        scheduleAlarmDialog = builder.create();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        scheduleAlarmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        String[] displayedValues = list.toArray(new String[0]);
        alarmPicker = layout.findViewById(R.id.picker_schedule_alarm);
        alarmPicker.setMinValue(0);
        // The picker range must match the number of displayed values, or NumberPicker rejects the
        // array; here it is 0..n-1 for n labels.
        alarmPicker.setMaxValue(displayedValues.length - 1);
        alarmPicker.setDisplayedValues(displayedValues);
        alarmPicker.setWrapSelectorWheel(false);
        // Blocking descendant focus stops the picker's edit field from taking focus and bringing
        // up the keyboard.
        alarmPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        alarmPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateScheduleAlarmTime();
            }
        });
        Button okButton = layout.findViewById(R.id.button_picker_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateScheduleAlarmTime();
            }
        });
    }

    private void updateScheduleAlarmTime() {
        // Compares the picked alarm's key with the current one, so the presenter is only called
        // when the choice really changes; the dialog closes either way.
        if (alarmMap.get(alarmPicker.getValue()).key != currentAlarm.key) {
            currentAlarm = alarmMap.get(alarmPicker.getValue());
            // Only currentAlarm changes here; the label and info fragment are updated later in
            // updateAlarmSettingDisplay.
            scheduleDetailPresenter.setScheduleAlarmSetting(schedule, currentAlarm);
        }
        scheduleAlarmDialog.dismiss();
    }

    // アラーム設定更新
    @Override
    public void updateAlarmSettingDisplay() {
        // The presenter calls this after an alarm setting is stored; the flag is reported to the
        // caller as ALARM_CHANGED when this activity finishes.
        alarmSettingChanged = true;
        scheduleAlarmText.setText(ResourceUtil.getResource("string", currentAlarm.tag));
        infoFragment.setSchedule(schedule, myJoinInfo, currentAlarm);
    }

    // メニューの設定（マネージメント）
    private void setDrawerManageSection(final ScheduleDto.Schedule schedule) {
        // "編集"動作設定
        settingsButton.setOnClickListener(new View.OnClickListener() {
            // The header settings button just performs a click on the edit row, so both go through
            // the same repeat check.
            @Override
            public void onClick(View v) {
                menuScheduleEdit.performClick();
            }
        });
        menuScheduleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loop above 1 means a repeating group, so the user first picks which occurrences
                // to edit; otherwise the editor opens straight away.
                if (schedule.repeatInfo.rule.loop > 1) {
                    // 繰り返しの場合
                    showSelectEditTargetsDialog();

                } else {
                    startScheduleSettingsActivity(true);
                }
            }
        });

        // "削除"または"取消"動作設定
        if (schedule.characters.size() == 1) {
            // "削除" 自分だけが登録したスケジュール
            menuScheduleDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showScheduleDeleteDialog(schedule.sid);
                }
            });
            // A schedule with only the owner can be deleted outright; the cancel and close rows
            // are hidden because there are no other members to notify.
            menuScheduleDelete.setVisibility(View.VISIBLE);
            menuScheduleCancel.setVisibility(View.GONE);
            menuScheduleClose.setVisibility(View.GONE);
            menuScheduleCloseDivider.setVisibility(View.GONE);

        } else {
            // Schedules with other members are canceled rather than deleted, and they can also be
            // closed to further answers.
            menuScheduleCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (schedule.repeatInfo.rule.loop > 1) {
                        // 繰り返しの場合
                        showSelectCancelTargetsDialog(schedule);

                    } else {
                        showScheduleCancelDialog(schedule.sid);
                    }
                }
            });
            menuScheduleCancel.setVisibility(View.VISIBLE);
            menuScheduleDelete.setVisibility(View.GONE);

            menuScheduleClose.setVisibility(View.VISIBLE);
            menuScheduleCloseDivider.setVisibility(View.VISIBLE);
            // Shows the stored closed state; the click handlers below undo the tap's flip until
            // the user confirms.
            closeScheduleSwitch.setChecked(schedule.closed);
            // As with the notification switch, consuming ACTION_MOVE stops the switch from being
            // toggled by a drag.
            closeScheduleSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                    return false;
                }
            });
            closeScheduleSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A repeating schedule asks which occurrences to close; a single one only asks
                    // for confirmation.
                    if (schedule.repeatInfo.rule.loop > 1) {
                        showSelectCloseTargetsDialog(schedule.sid);
                    } else {
                        showScheduleCloseDialog(schedule.sid);
                    }
                }
            });
        }

        // "複製"動作設定
        menuScheduleCopy.setOnClickListener(new View.OnClickListener() {
            // Copy opens the settings editor with isEdit false, which passes the current schedule
            // as-is as the template.
            @Override
            public void onClick(View v) {
                startScheduleSettingsActivity(false);
            }
        });

        manageSection.setVisibility(View.VISIBLE);  // 管理セクションを表示
    }

    /**
     * Guards against stacking a second target dialog from a double tap, since the three target
     * dialogs share one builder field.
     */
    private void showSelectEditTargetsDialog() {
        if (selectTargetDialogBuilder != null && selectTargetDialogBuilder.isShowing()) return;

        selectTargetDialogBuilder = buildEditTargetSelectDialog(
                DataStorage.getInstance().getDialogByTag("Schedule_Repeat_Edit_Confirm")
        );

        selectTargetDialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editType here comes from the radio buttons in the dialog; SINGLE means this
                // occurrence leaves the group, so a second confirmation is shown first.
                if (editType == EDIT_TYPE_SINGLE) {
                    showScheduleReleaseFromGroupDialog();

                } else {
                    startScheduleSettingsActivity(true);
                }
            }
        });
        selectTargetDialogBuilder.show();
    }

    /**
     * Shows a schedule release from group confirmation dialog.
     */
    private void showScheduleReleaseFromGroupDialog() {
        // Second confirmation for editing one occurrence of a group; confirming opens the editor
        // with editType still SINGLE, so isIndependent is set.
        SightDialog sightDialog =
                DataStorage.getInstance().getDialogByTag("Schedule_Repeat_Edit_Single_Confirm");
        SightDialogBuilder dialogBuilder =
                new SightDialogBuilder(this, sightDialog, null);

        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScheduleSettingsActivity(true);
            }
        });
        dialogBuilder.show();
    }

    @Override
    public void handleError() {
        // Hides the whole content and shows a warning whose button retries loadSchedule with the
        // same sid.
        contentView.setVisibility(View.GONE);
        showWarning("Schedule_Details_Blank", null, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                scheduleDetailPresenter.loadSchedule(sid);
            }
        });
    }

    // スケジュール表示
    @Override
    public void showSchedule(final ScheduleDto.Schedule schedule) {
        // Stored before anything else, because the drawer, footer and dialogs built below read the
        // field rather than the parameter.
        this.schedule = schedule;

        // Sorting by startTime in place makes index 0 the earliest occurrence, which the ALL
        // branch of startScheduleSettingsActivity depends on.
        if (schedule.repeatInfo.schedules.size() > 1) {
            Collections.sort(schedule.repeatInfo.schedules, new Comparator<ScheduleDto.RepeatSchedule>() {
                @Override
                public int compare(ScheduleDto.RepeatSchedule o1, ScheduleDto.RepeatSchedule o2) {
                    return o1.startTime.compareTo(o2.startTime);
                }
            });
        }

        // Takes the join info from the occurrence whose sid matches this screen; if that entry has
        // null joinInfo, the previous myJoinInfo is kept.
        for (int i = 0; i < schedule.repeatInfo.schedules.size(); i++) {
            if (schedule.repeatInfo.schedules.get(i).sid.equals(sid)) {
                if (schedule.repeatInfo.schedules.get(i).joinInfo != null) {
                    myJoinInfo = schedule.repeatInfo.schedules.get(i).joinInfo;
                }
            }
        }

        // From now on a return to this screen reloads from cache, unless onActivityResult clears
        // the flag first.
        shouldLoadFromCache = true;

        setDrawerEnable(true);
        setDrawerVisibility(false, true);
        setActionBarTitle(schedule.title);

        setDrawerSettings(schedule);

        // Puts the notification switch back in line with the server state, which also undoes any
        // tap the user left unconfirmed.
        updatePushNotification(schedule.pushStatus);
        MasterRelativeLayout memberListMenu = findViewById(R.id.menu_member_list);

        memberListMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member list result comes back to onActivityResult, which calls updateMembers
                // when it sees ScheduleMemberListActivity.
                Intent intent = new Intent(ScheduleDetailActivity.this, ScheduleMemberListActivity.class);
                intent.putExtra("SID", schedule.sid);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
            }
        });

        // currentAlarm was set just before by setDrawerSettings through setScheduleAlarm, so the
        // info tab shows the alarm for this load.
        infoFragment.setSchedule(schedule, myJoinInfo, currentAlarm);
        membersFragment.setSchedule(schedule);

        TextView listTitle = findViewById(R.id.txt_member_list);
        String countText = String.valueOf(schedule.characters.size());
        // Example: a schedule with 3 characters passes "3" into the s012_group_count string.
        listTitle.setText(ResourceUtil.getString(this, "s012_group_count", Collections.singletonList(countText)));

        tabLayout.setVisibility(schedule.characters.size() == 1 ? View.GONE : View.VISIBLE);
        // With a single member both the tab bar and swiping are turned off, so only the info page
        // can be reached.
        viewPager.setPagingEnabled(schedule.characters.size() > 1);

        updateFooter();

        contentView.setVisibility(View.VISIBLE);
        hideWarning();

        // Runs last so that the notice appears over the fully built screen.
        handleShowingAlarmSettingChangedDialogs();
    }

    @Override
    public void setAlarmCanceledDialogByTimeChanged(ScheduleDto.Schedule schedule) {
        // Only stores the builder; the dialog appears at the end of the next showSchedule.
        alarmSettingChangedDialogBuilder = getAlarmSettingChangedDialogBuilder(
                schedule, "Schedule_Alarm_Delete_Confirm_Changed");
    }

    @Override
    public void setAlarmChangedDialogByTimeChanged(ScheduleDto.Schedule schedule) {
        alarmSettingChangedDialogBuilder = getAlarmSettingChangedDialogBuilder(
                schedule, "Schedule_Alarm_Update_Confirm_Changed");
    }

    @Override
    public void setAlarmCanceledDialogByScheduleCanceled(ScheduleDto.Schedule schedule) {
        alarmSettingChangedDialogBuilder = getAlarmSettingChangedDialogBuilder(
                schedule, "Schedule_Alarm_Delete_Confirm_Canceled");
    }

    /**
     * Looks up the dialog text by tag and fills its MessageMain slot with the schedule title.
     */
    private SightDialogBuilder getAlarmSettingChangedDialogBuilder(ScheduleDto.Schedule schedule,
                                                                   String tag) {
        SightDialog sightDialog = DataStorage.getInstance().getDialogByTag(tag);
        Map<String, List<String>> data = new HashMap<>();
        data.put("MessageMain", Collections.singletonList(schedule.title));

        return new SightDialogBuilder(this, sightDialog, data);
    }

    private void handleShowingAlarmSettingChangedDialogs() {
        // Shows the pending alarm setting changed dialog once, if there is one.

        if (alarmSettingChangedDialogBuilder != null) {
            // Clearing the field right after show means the notice appears only once, even though
            // showSchedule runs again on later reloads.
            alarmSettingChangedDialogBuilder.show();
            alarmSettingChangedDialogBuilder = null;
        }
    }

    @Override
    public void showMembers(List<AddressBookDto.Character> members) {
        // The drawer gets a list cut to fit its width, while both fragments get every member.
        showDrawerMemberList(members);
        infoFragment.setMembers(members);
        membersFragment.setMembers(members);
    }

    @Override
    public void showChatRoom(ChatRoomDto.ChatRoom chatRoom,
                             AddressBookDto.Character iconCharacter) {
        infoFragment.setChatRoom(chatRoom, iconCharacter);
    }

    @Override
    public void updatePushNotification(final boolean enable) {
        // The only place the notification switch is set from data; the tap handler itself always
        // restores the old state.
        notificationSwitch.setChecked(enable);
    }

    @Override
    public void updateScheduleOnPush(Map<String, String> data) {
        // A push with the PU023 body key marks the schedule as deleted, so finish reports DELETED
        // true even if the refresh that follows fails.
        if (data != null && data.get("body_loc_key").equals(NotificationKey.PU023_MESSAGE_BODY)) {
            delete = true;
        }
        scheduleDetailPresenter.updateScheduleOnPush(sid);
    }

    @Override
    public void startTalkRoomActivity(String rid) {
        // This screen finishes once the talk room opens, so going back from the chat skips it and
        // the caller gets this activity's result.
        Intent intent = new Intent(ScheduleDetailActivity.this, TalkRoomActivity.class);
        intent.putExtra("RID", rid);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    /**
     * isEdit false is a copy and always passes the current schedule; isEdit true builds the edit
     * payload from editType.
     */
    private void startScheduleSettingsActivity(boolean isEdit) {
        Intent intent = new Intent(this, ScheduleSettingsActivity.class);
        ScheduleSettingsIntentDto intentDto = new ScheduleSettingsIntentDto();
        intentDto.isEdit = isEdit;

        if (isEdit) {
            // isIndependent is true only for one occurrence of a real repeat group (loop above 1)
            // edited alone.
            intentDto.isIndependent = schedule.repeatInfo.rule.loop > 1 &&
                    editType == EDIT_TYPE_SINGLE;

            // ALL edits the group through its parentSid; SUBSEQUENT and SINGLE use this
            // occurrence's own sid.
            intentDto.parentSid =
                    editType == EDIT_TYPE_ALL ? schedule.parentSid : schedule.sid;

            // For a non-repeating schedule editType is usually still SINGLE, so the list holds
            // just the matching occurrence.
            if (editType == EDIT_TYPE_SINGLE) {
                for (ScheduleDto.RepeatSchedule item : schedule.repeatInfo.schedules) {

                    if (schedule.sid.equals(item.sid)) {
                        intentDto.repeatSchedules.add(item);
                        break;
                    }
                }
            } else {
                intentDto.repeatSchedules = schedule.repeatInfo.schedules;
            }
            // The new rule's count is the number of occurrences being edited, with the other
            // fields copied. Example: SINGLE on a 5-occurrence group gives count 1, while ALL
            // gives 5.
            intentDto.repeatRule = new ScheduleDto.RepeatRule(intentDto.repeatSchedules.size(),
                    schedule.repeatInfo.rule.cycle, schedule.repeatInfo.rule.week,
                    schedule.repeatInfo.rule.month, schedule.repeatInfo.rule.timezone);

            // Editing ALL starts from a clone moved to the earliest occurrence, index 0 after
            // showSchedule's sort, so the editor shows the group from its first date without
            // touching this screen's schedule.
            if (editType == EDIT_TYPE_ALL) {
                intentDto.schedule = schedule.clone();
                intentDto.schedule.sid = schedule.repeatInfo.schedules.get(0).sid;
                intentDto.schedule.startTime = schedule.repeatInfo.schedules.get(0).startTime;
                intentDto.schedule.endTime = schedule.repeatInfo.schedules.get(0).endTime;
                intentDto.schedule.closed = schedule.repeatInfo.schedules.get(0).closed;
                intentDto.schedule.canceled = schedule.repeatInfo.schedules.get(0).canceled;

            } else {
                intentDto.schedule = schedule;
            }

        } else {
            intentDto.schedule = schedule;
        }

        intent.putExtra(ScheduleSettingsActivity.INTENT_DATA, intentDto);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    /**
     * Packs the current occurrence and the user's join info for the single-answer screen; its
     * result leads to a full reload in onActivityResult.
     */
    private void startScheduleResponseActivity() {
        Intent intent = new Intent(this, ScheduleResponseActivity.class);
        ScheduleResponseIntentDto intentDto = new ScheduleResponseIntentDto();
        intentDto.name = schedule.title;
        intentDto.startTime = new Date(schedule.startTime);
        intentDto.endTime = new Date(schedule.endTime);
        intentDto.category = schedule.category;
        intentDto.sid = schedule.sid;
        intentDto.myJoinInfo = myJoinInfo;
        intentDto.parentSid = schedule.parentSid;
        intentDto.repeatInfo = schedule.repeatInfo;
        intent.putExtra(ScheduleResponseActivity.INTENT_DATA, intentDto);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    /**
     * Same payload as startScheduleResponseActivity, sent to the group answer screen used by the
     * answer-all button.
     */
    public void startScheduleGroupResponseActivity() {
        Intent intent = new Intent(this, ScheduleGroupResponseActivity.class);
        ScheduleResponseIntentDto intentDto = new ScheduleResponseIntentDto();
        intentDto.name = schedule.title;
        intentDto.startTime = new Date(schedule.startTime);
        intentDto.endTime = new Date(schedule.endTime);
        intentDto.category = schedule.category;
        intentDto.sid = schedule.sid;
        intentDto.myJoinInfo = myJoinInfo;
        intentDto.parentSid = schedule.parentSid;
        intentDto.repeatInfo = schedule.repeatInfo;
        intent.putExtra(ScheduleGroupResponseActivity.INTENT_DATA, intentDto);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    @Override
    public void returnToScheduleListActivity(boolean del) {
        // The flag becomes the DELETED extra in the overridden finish.
        delete = del;
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
        finish();
    }

    // スケジュールPicker設定
    private void showScheduleAlarmPickerDialog() {
        // Looks for the current alarm among the picker entries; since alarmMap keys run 0..n-1,
        // indexOfValue gives the picker position. If the current alarm has an empty tag there is
        // no match and no dialog is shown.
        for (int i = 0; i < alarmMap.size(); i++) {
            ScheduleAlarm alarm = alarmMap.valueAt(i);
            if (alarm.key == currentAlarm.key) {
                alarmPicker.setValue(alarmMap.indexOfValue(alarm));
                scheduleAlarmDialog.show();

                break;
            }
        }
    }

    private void showScheduleCloseDialog(final String sid) {
        // checked is the value after the tap; the switch flips back and only takes that value once
        // the user confirms, so dismissing the dialog leaves it unchanged.
        final boolean checked = closeScheduleSwitch.isChecked();
        closeScheduleSwitch.setChecked(!checked);

        // The dialog text depends on the direction: CloseOn when closing, CloseOff when reopening.
        SightDialog sightDialog = DataStorage.getInstance().getDialogByTag(checked
                ? "Schedule_Details_CloseOn_Confirm"
                : "Schedule_Details_CloseOff_Confirm");
        SightDialogBuilder builder = new SightDialogBuilder(this, sightDialog, null);

        builder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a single schedule the parent id, the current id and the only target are all
                // this sid.
                scheduleDetailPresenter.closeSchedules(sid, sid, Arrays.asList(sid), checked);
                closeScheduleSwitch.setChecked(checked);
            }
        });
        builder.show();
    }

    private void showSelectCloseTargetsDialog(final String sid) {
        // The switch flips back before the open-dialog guard, so a repeated tap while the dialog
        // is up still leaves the switch at its stored state.
        final boolean checked = closeScheduleSwitch.isChecked();
        closeScheduleSwitch.setChecked(!checked);

        if (selectTargetDialogBuilder != null && selectTargetDialogBuilder.isShowing()) return;

        selectTargetDialogBuilder = buildEditTargetSelectDialog(
                DataStorage.getInstance().getDialogByTag(checked
                        ? "Schedule_Repeat_CloseOn_Confirm"
                        : "Schedule_Repeat_CloseOff_Confirm"
                ));

        selectTargetDialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sorted again because the list may have been replaced since showSchedule; the
                // targets are then collected in time order.
                Collections.sort(schedule.repeatInfo.schedules, new Comparator<ScheduleDto.RepeatSchedule>() {
                    @Override
                    public int compare(ScheduleDto.RepeatSchedule o1, ScheduleDto.RepeatSchedule o2) {
                        return o1.startTime.compareTo(o2.startTime);
                    }
                });

                List<String> targets = new ArrayList<>();

                for (ScheduleDto.RepeatSchedule item : schedule.repeatInfo.schedules) {
                    // Occurrences that are not canceled are chosen for ALL, or for SUBSEQUENT if
                    // they start at or after this one; SINGLE always picks this sid, even if its
                    // canceled flag is null. Example: SUBSEQUENT at start T2 over active T1, T2,
                    // T3 gives T2 and T3.
                    if ((item.canceled != null && !item.canceled &&
                            ((editType == EDIT_TYPE_ALL) ||
                                    (editType == EDIT_TYPE_SUBSEQUENT &&
                                            schedule.startTime <= item.startTime))) ||
                            (editType == EDIT_TYPE_SINGLE &&
                                    schedule.sid.equals(item.sid))) {
                        targets.add(item.sid);
                    }
                }

                // When every occurrence in scope is already canceled the list is empty, so no
                // request is sent but the switch still takes the chosen value.
                if (!targets.isEmpty()) {
                    scheduleDetailPresenter.closeSchedules(schedule.parentSid, sid, targets,
                            checked);
                }
                closeScheduleSwitch.setChecked(checked);
            }
        });

        selectTargetDialogBuilder.show();
    }

    /**
     * Used for a non-repeating schedule: the parentSid comes from the stored schedule and the only
     * target is the given sid.
     */
    private void showScheduleCancelDialog(final String sid) {
        SightDialog sightDialog = DataStorage.getInstance().getDialogByTag(
                "Schedule_Details_Cancel_Confirm");
        SightDialogBuilder builder = new SightDialogBuilder(this, sightDialog, null);

        builder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleDetailPresenter.cancelSchedules(schedule.parentSid, sid,
                        Arrays.asList(sid));
            }
        });
        builder.show();
    }

    /**
     * The parameter hides the field; it is the schedule captured when the drawer was set up, and
     * the click handler reads its parentSid, startTime and occurrences.
     */
    private void showSelectCancelTargetsDialog(final ScheduleDto.Schedule schedule) {
        if (selectTargetDialogBuilder != null && selectTargetDialogBuilder.isShowing()) return;

        selectTargetDialogBuilder = buildEditTargetSelectDialog(
                DataStorage.getInstance().getDialogByTag("Schedule_Repeat_Cancel_Confirm")
        );

        selectTargetDialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Collections.sort(schedule.repeatInfo.schedules, new Comparator<ScheduleDto.RepeatSchedule>() {
                    @Override
                    public int compare(ScheduleDto.RepeatSchedule o1, ScheduleDto.RepeatSchedule o2) {
                        return o1.startTime.compareTo(o2.startTime);
                    }
                });
                List<String> targets = new ArrayList<>();
                for (ScheduleDto.RepeatSchedule item : schedule.repeatInfo.schedules) {
                    // The same selection rule as the close dialog, so both actions reach the same
                    // set of occurrences for a given editType.
                    if ((item.canceled != null && !item.canceled &&
                            ((editType == EDIT_TYPE_ALL) ||
                                    (editType == EDIT_TYPE_SUBSEQUENT &&
                                            schedule.startTime <= item.startTime))) ||
                            (editType == EDIT_TYPE_SINGLE &&
                                    schedule.sid.equals(item.sid))) {
                        targets.add(item.sid);
                    }
                }

                if (!targets.isEmpty()) {
                    scheduleDetailPresenter.cancelSchedules(schedule.parentSid, sid, targets);
                }
            }
        });
        selectTargetDialogBuilder.show();
    }

    /**
     * Adds the target radio group under the dialog's message; each button's tag holds its
     * EDIT_TYPE value, which the listener copies into editType.
     */
    private SightDialogBuilder buildEditTargetSelectDialog(SightDialog sightDialog) {
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, sightDialog, null);
        LinearLayout bottomCustomContainer = dialogBuilder.getBottomCustomContainer();
        LinearLayout bottomContent = (LinearLayout) getLayoutInflater().inflate(
                R.layout.dialog_edit_target_schedule, bottomCustomContainer, false);

        // Radio buttons for choosing which schedules of the group are targeted.
        RadioButton all = bottomContent.findViewById(R.id.btn_radio_schedule_all);
        // Only the ALL and SINGLE buttons are tagged here; the SINGLE label includes this
        // occurrence's start time.
        all.setText(ResourceUtil.getString(
                this, "dialog_schedule_repeat_select_all", null));
        all.setTag(EDIT_TYPE_ALL);

        RadioButton single = bottomContent.findViewById(R.id.btn_radio_schedule_single);
        single.setText(ResourceUtil.getString(
                this, "dialog_schedule_repeat_select_single", null,
                Collections.singletonList(schedule.startTime)));
        single.setTag(EDIT_TYPE_SINGLE);

        RadioGroup radioGroup = bottomContent.findViewById(R.id.group_radio_schedule_target);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Finds the checked child by id and reads its tag; the Integer tag is unboxed into
            // editType.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i).getId() == checkedId) {
                        editType = (int) group.getChildAt(i).getTag();
                        break;
                    }
                }
            }
        });
        // Checking ALL here fires the listener, so each new target dialog starts with editType set
        // to ALL whatever was chosen before.
        radioGroup.check(all.getId());  // 初期選択は ALL

        dialogBuilder.addCustomViewsToBottom(bottomContent);
        return dialogBuilder;
    }

    /**
     * Used from the drawer for owner-only schedules and from the footer for canceled ones; the
     * presenter takes care of the removal.
     */
    private void showScheduleDeleteDialog(final String sid) {
        SightDialog sightDialog = DataStorage.getInstance().getDialogByTag("Schedule_Delete_Confirm");
        SightDialogBuilder builder = new SightDialogBuilder(this, sightDialog, null);

        builder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleDetailPresenter.deleteSchedule(sid);
            }
        });
        builder.show();
    }

    // フッター更新
    private void updateFooter() {
        // No footer without the user's join info or for a schedule with only one member, since
        // there is nothing to answer.
        if (myJoinInfo == null || schedule.characters.size() == 1) {
            footer.setVisibility(View.GONE);
            return;
        }

        // A canceled schedule replaces the answer button with delete, so the response screen
        // cannot be opened for it.
        if (schedule.canceled) {
            footer.setIconAsText(R.string.ICON_app_symbol_alert_triangle,
                    ResourceUtil.getAttribute(this, "ScheduleStatusIconCancelColor"));
            footer.setText(R.string.guide_cancel);
            footer.setButtonLabel(R.string.btn_delete);
            footer.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showScheduleDeleteDialog(schedule.sid);
                }
            });

        } else {
            // join uses codes 0 to 3; any other value leaves the text and icon from the last call,
            // while the answer listener and visibility are still set.
            switch (myJoinInfo.join) {
                case 0:  // Requested
                    footer.setText(R.string.guide_request);
                    footer.setIconAsText(R.string.ICON_app_symbol_mail,
                            ResourceUtil.getAttribute(this, "CommonTxtBaseColor"));

                    setFooterButton(R.string.btn_answer, schedule.closed);
                    break;

                case 1:  // Present
                    footer.setText(R.string.guide_present);
                    // A set role is matched by job label; with no role the job whose key is 0 is
                    // used. If no job matches, the icon is hidden.
                    ClassJob job =
                            IterableUtils.find(scheduleJobs, new Predicate<ClassJob>() {
                                @Override
                                public boolean evaluate(final ClassJob object) {
                                    return myJoinInfo.role != null && !myJoinInfo.role.isEmpty()
                                            ? object.label.equals(myJoinInfo.role)
                                            : object.key.equals(0);

                                }
                            });
                    if (job != null) {
                        footer.setIconAsImage(ResourceUtil.getAttribute(this, job.image));
                    } else {
                        footer.setIconVisibility(View.GONE);
                    }
                    setFooterButton(R.string.btn_change, schedule.closed);
                    break;

                case 2:  // Absent
                    footer.setText(R.string.guide_absent);
                    footer.setIconAsText(R.string.ICON_app_symbol_cross_square,
                            ResourceUtil.getAttribute(this, "CommonTxtAlertColor"));
                    setFooterButton(R.string.btn_change, schedule.closed);
                    break;

                case 3:  // Reset
                    footer.setText(R.string.guide_reset);
                    footer.setIconAsText(R.string.ICON_app_symbol_mail,
                            ResourceUtil.getAttribute(this, "CommonTxtBaseColor"));
                    setFooterButton(R.string.btn_answer, schedule.closed);
                    break;
            }

            // Set after the switch, so every non-canceled join state opens the single-answer
            // screen; setFooterButton disables it for closed schedules.
            footer.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startScheduleResponseActivity();
                }
            });
        }
        footer.setVisibility(View.VISIBLE);
    }

    private void setFooterButton(int labelId, boolean closed) {
        // A closed schedule shows the closure label and a disabled button whatever the join state.
        // Example: closed with join 1 shows btn_closure instead of btn_change.
        footer.setButtonLabel(closed ? R.string.btn_closure : labelId);
        footer.setButtonEnabled(!closed);
    }

    // サイドメニューのメンバー設定
    private void showDrawerMemberList(List<AddressBookDto.Character> members) {
        // Widths are read from laid-out views, so before layout they are 0 and no icons fit.
        int width = findViewById(R.id.menu_member_list).getWidth();
        int iconWidth = findViewById(R.id.icon_nav_members_list).getWidth();
        float dpi = getResources().getDisplayMetrics().xdpi;
        // Converts the free pixel width to dp, then fits 40 dp per icon. Example: 600 px row, 120
        // px icon, xdpi 320 gives 480 / 2 = 240 dp, so 6 icons.
        int dpWidth = Math.round((width - iconWidth) / (dpi / 160));
        int maxDisplay = dpWidth / 40;

        // Only the first maxDisplay members are kept; a null list is passed through to the adapter
        // unchanged.
        if (members != null && members.size() > maxDisplay) {
            members = members.subList(0, maxDisplay);
        }
        memberListAdapter.setItemsAndRefresh(members);
    }

    @Override
    public void onEditScheduleMessage() {
        startScheduleResponseActivity();
    }

    @Override
    public void onToggleBlockStatus(AddressBookDto.Character character) {
        scheduleDetailPresenter.toggleBlockStatus(character);
    }

    @Override
    public void onReport(ScheduleDto.ScheduleMember member) {
        Intent intent = new Intent(this, ReportEditActivity.class);
        intent.putExtra("ID", schedule.sid);
        intent.putExtra("SCHEDULE_MEMBER", member);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
    }

    @Override
    public void onLinkClick(String url) {
        // Matches http or https URLs on the domain in the pattern, with optional subdomain labels
        // and an optional path; the anchors make a host that only starts with that domain fail.
        Pattern pattern = Pattern.compile("^http(s)?://(([^/?#@:]*)\\.)?finalfantasyxiv\\.com(/(.*))?$");
        Matcher matcher = pattern.matcher(url);
        boolean isLinkXIV = matcher.find();
        // Each link kind has its own preview setting; when that setting is off, the URL opens
        // directly with ACTION_VIEW.
        if ((isLinkXIV && SettingUtil.isInternalLinkDialogEnabled()) ||
                (!isLinkXIV && SettingUtil.isExternalLinkDialogEnabled())) {
            showLinkPreviewDialog(url, isLinkXIV);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * Shows a preview dialog for a tapped URL.
     *
     * @param url the tapped URL
     * @param isInternalUrl whether the URL belongs to the game's own site
     */
    private void showLinkPreviewDialog(final String url, boolean isInternalUrl) {
        // Only one preview is kept: any open one is dismissed before the new one is made.
        if (linkPreviewDialog != null && linkPreviewDialog.isShowing()) {
            linkPreviewDialog.dismiss();
        }
        linkPreviewDialog = new LinkPreviewDialog(this, url, isInternalUrl);
        linkPreviewDialog.show();
    }

    @Override
    public void onRepetitionScheduleClick(ScheduleDto.RepeatSchedule repeatSchedule) {
        // Tapping the occurrence already shown does nothing; any other opens a new screen for that
        // sid and closes this one, which sends this screen's result.
        if (sid.equals(repeatSchedule.sid)) return;
        Intent intent = new Intent(this, ScheduleDetailActivity.class);
        intent.putExtra("SID", repeatSchedule.sid);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClickAnswerAllButton() {
        startScheduleGroupResponseActivity();
    }

    /**
     * Every exit path, including back and the finish calls in this class, returns RESULT_CANCELED
     * with the class name, sid, the deleted flag and the alarm-changed flag.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("ACTIVITY_NAME", getClass().getSimpleName());
        intent.putExtra("SID", sid);
        intent.putExtra("DELETED", delete);
        intent.putExtra("ALARM_CHANGED", alarmSettingChanged);
        setResult(RESULT_CANCELED, intent);
        super.finish();
    }

}

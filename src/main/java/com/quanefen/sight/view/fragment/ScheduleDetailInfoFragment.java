/*
 * Shows one schedule's details: category icon, title, date and time range, alarm indicator, join
 * counts, leader row, comment with masking and block handling, the repeat-schedule list and a
 * linked chat room. The host supplies data through setSchedule, setMembers and setChatRoom, while
 * onStart binds the views and setUserVisibleHint marks the page as shown. Each of these entry
 * points calls setup, and nothing is drawn until views are bound, the page has been shown once,
 * and both schedule and members are present, so the calls may arrive in any order. A chat room
 * that arrives early is stored and replayed by setup. The answer-all button is passed to the host
 * through OnClickListener.
 */
package com.quanefen.sight.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.CharacterMenu;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.LoadingIcon;
import com.quanefen.sight.common.ui.app.ScheduleDetailMenu;
import com.quanefen.sight.common.ui.app.SightLinkMovementMethod;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.ToastUtil;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.app.ScheduleAlarm;
import com.quanefen.sight.dto.app.ScheduleCategory;
import com.quanefen.sight.view.GroupChatActivity;
import com.quanefen.sight.view.ReportEditActivity;
import com.quanefen.sight.view.TalkRoomActivity;
import com.quanefen.sight.view.adapter.RepeatScheduleListAdapter;
import com.quanefen.sight.view.util.CharacterUtil;
import com.quanefen.sight.view.util.ChatRoomUtil;
import com.quanefen.sight.view.util.ImageUtil;
import com.quanefen.sight.view.util.MessageUtil;
import com.quanefen.sight.view.util.ScheduleUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * いべんと詳細のメインタブ用フラグメント
 */
public class ScheduleDetailInfoFragment extends Fragment {
    /**
     * Opens the leader's character popup and dialog and runs character menu actions; it is only
     * ever set through newInstance.
     */
    private CharacterUtil characterUtil;

    /**
     * Not used here directly; it is handed to each RepeatScheduleListAdapter built in
     * setRepeatScheduleView.
     */
    private RepeatScheduleListAdapter.OnClickListener repeatScheduleListener;

    private LoadingIcon progressBar;
    private LinearLayout contentView;
    private RelativeLayout commentView;
    private RelativeLayout repeatScheduleView;
    private TextView commentTextView;
    private RelativeLayout blockView;
    private LinearLayout muteView;
    private TextView unmuteTextView;
    /**
     * The comment starts masked (muteView shown, unmuteTextView hidden) and is flipped only by the
     * mute and unmute menu items, so it keeps its state across later setup runs.
     */
    private boolean maskComment = true;
    private Button groupAnswerBtn;

    /**
     * Host callback for the answer-all button; it may be null, and the click handler checks for
     * that.
     */
    private OnClickListener listener;

    /**
     * Loaded from DataStorage on every onStart; setup searches it to find the schedule's category.
     */
    private List<ScheduleCategory> scheduleCategories;

    private ScheduleDetailMenu scheduleDetailMenu;

    private ScheduleDto.Schedule schedule;
    private ScheduleDto.JoinInfo myJoinInfo;
    private ScheduleAlarm scheduleAlarm;
    
    private List<AddressBookDto.Character> members;
    private SightLinkMovementMethod.LinkMovementListener linkMovementListener;

    private ChatRoomDto.ChatRoom chatRoom;
    private AddressBookDto.Character chatRoomIconCharacter;
    /**
     * Set once setChatRoom has been called, even with a null room, so setup can replay the stored
     * room after the other conditions are met.
     */
    private boolean isChatRoomSet = false;

    /**
     * setup needs all three flags: views bound in onStart, the page shown at least once, and both
     * schedule and members supplied.
     */
    private boolean isFragmentInitialized = false;
    private boolean isFragmentDisplayed = false;
    private boolean isDataInitialized = false;

    /**
     * Collaborators are written straight into fields rather than into an arguments Bundle, so they
     * exist only on the instance built here.
     */
    public static ScheduleDetailInfoFragment newInstance(CharacterUtil characterUtil,
                                                         SightLinkMovementMethod.LinkMovementListener linkMovementListener, OnClickListener listener,
                                                         RepeatScheduleListAdapter.OnClickListener repeatScheduleListListener) {
        ScheduleDetailInfoFragment fragment = new ScheduleDetailInfoFragment();
        fragment.characterUtil = characterUtil;
        fragment.linkMovementListener = linkMovementListener;
        fragment.listener = listener;
        fragment.repeatScheduleListener = repeatScheduleListListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is only inflated here; every view lookup happens later in onStart through
        // getView().
        return inflater.inflate(R.layout.fragment_schedule_detail_info, container, false);
    }

    @Override
    public void onStart() {
        // Runs on every start, so the screen drops back to the loading state and is redrawn by
        // setup if the data is already present.
        super.onStart();
        scheduleCategories = DataStorage.getInstance().getScheduleCategories();

        progressBar = (LoadingIcon) getView().findViewById(R.id.progress_bar);
        // The progress bar stays visible and the content hidden until setup passes its guard and
        // swaps them.
        progressBar.setVisibility(View.VISIBLE);

        contentView = (LinearLayout) getView().findViewById(R.id.view_content);
        contentView.setVisibility(View.GONE);

        commentView = (RelativeLayout) getView().findViewById(R.id.view_comment);
        commentTextView = (TextView) getView().findViewById(R.id.txt_comment);

        blockView = (RelativeLayout) getView().findViewById(R.id.view_block);

        muteView = (LinearLayout) getView().findViewById(R.id.view_mute);

        unmuteTextView = (TextView) getView().findViewById(R.id.txt_unmute);

        repeatScheduleView = (RelativeLayout) getView().findViewById(R.id.view_repeat_schedules);
        groupAnswerBtn = (Button) getView().findViewById(R.id.btn_answer_all);
        
        // Must be set before setup is called, or the guard would reject this call even when data
        // and visibility are already in place.
        isFragmentInitialized = true;
        
        setup();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible hint counts: isFragmentDisplayed is never cleared, so later hints
        // neither hide nor redraw the page. The hint can come before onStart, and setup's guard
        // covers that case.
        if ( isVisibleToUser && !isFragmentDisplayed) {
            isFragmentDisplayed = true;
            setup();
        }
    }

    private void setup() {
        // The guard also rejects a finishing activity or a detached or removing fragment, because
        // getView() and getContext() would not be usable then.
        if (isFragmentInitialized && isFragmentDisplayed && isDataInitialized
                && getActivity() != null && !getActivity().isFinishing()
                && !isRemoving() && !isDetached() && isAdded()) {
            // Looks up the category whose key equals the schedule's category; if none matches, the
            // category image keeps whatever the layout gives it.
            ScheduleCategory category = IterableUtils.find(scheduleCategories, new Predicate<ScheduleCategory>() {
                @Override
                public boolean evaluate(ScheduleCategory object) {
                    return object.key == schedule.category.intValue();
                }
            });
            if (category != null) {
                ImageView img = (ImageView) getView().findViewById(R.id.img_category);
                img.setImageResource(ResourceUtil.getAttribute(getContext(), category.image));
            }

            TextView title = (TextView) getView().findViewById(R.id.txt_title);
            title.setText(schedule.title);

            // The current year is read before the calendar is moved to the start time. A start in
            // any other year picks the format key ending in not_this_year, so the date carries its
            // year.
            Calendar calendar = Calendar.getInstance();
            int thisYear = calendar.get(Calendar.YEAR);
            calendar.setTimeInMillis(schedule.startTime);
            int startYear = calendar.get(Calendar.YEAR);
            String dateStr = ResourceUtil.getString(getContext(),
                    startYear != thisYear ? "format_schedule_detail_period_date_not_this_year" : "format_schedule_detail_period_date",
                    null, Collections.singletonList(schedule.startTime));
            String startTimeStr = ResourceUtil.getString(getContext(), "format_schedule_detail_period_time", null,
                    Collections.singletonList(schedule.startTime));
            // When start and end times are equal, the end part is an empty string, so the period
            // shows only a start time.
            String endTimeStr = !schedule.startTime.equals(schedule.endTime)
                    ? ResourceUtil.getString(getContext(), "format_schedule_detail_period_time", null, Collections.singletonList(schedule.endTime))
                    : "";
            String timeStr = ResourceUtil.getString(getContext(), "format_schedule_detail_period", Arrays.asList(dateStr, startTimeStr, endTimeStr));
            TextView time = (TextView) getView().findViewById(R.id.txt_time);
            time.setText(timeStr);

            QUANEFENAppIcon scheduleAlarmIcon = (QUANEFENAppIcon) getView().findViewById(R.id.icon_schedule_alarm);
            // The alarm icon appears only when an alarm exists with minutes of zero or more. It
            // turns the disabled colour once the fire time from ScheduleUtil.calcAlarmFireAt is
            // earlier than now, and the on colour otherwise.
            if (scheduleAlarm != null && scheduleAlarm.minutes >= 0) {
                if ((ScheduleUtil.calcAlarmFireAt(schedule.startTime, scheduleAlarm.key))
                        < (calendar = Calendar.getInstance()).getTimeInMillis()) {
                    scheduleAlarmIcon.setTextColor(ResourceUtil.getColor(getContext(), "ScheduleAlarmIconDisableColor"));
                } else {
                    scheduleAlarmIcon.setTextColor(ResourceUtil.getColor(getContext(), "ScheduleAlarmIconOnColor"));
                }
                scheduleAlarmIcon.setVisibility(View.VISIBLE);
            } else {
                scheduleAlarmIcon.setVisibility(View.GONE);
            }

            setupJoinStatusView();
            setupMembersView();

            // Both the plain and the unmasked comment views show the same text and share one link
            // movement method, which is tied to commentView and the host's link listener.
            commentTextView.setText(schedule.comment);
            SightLinkMovementMethod linkMovementMethod = new SightLinkMovementMethod(getContext(), commentView, linkMovementListener);
            commentTextView.setMovementMethod(linkMovementMethod);
            unmuteTextView.setText(schedule.comment);
            unmuteTextView.setMovementMethod(linkMovementMethod);

            progressBar.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);

            // The small repeat icon and the time icon are exact opposites. With repeatInfo
            // present, loop at 3 and a join record, the repeat icon shows; with loop at 1 or no
            // join record, the time icon shows.
            getView().findViewById(R.id.icon_repeat_small).setVisibility(schedule.repeatInfo != null
                    && schedule.repeatInfo.rule.loop > 1 && myJoinInfo != null ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.icon_time).setVisibility(schedule.repeatInfo != null
                    && schedule.repeatInfo.rule.loop > 1 && myJoinInfo != null ? View.GONE : View.VISIBLE);

            // Replays a chat room handed over before the fragment was ready, because setChatRoom
            // skipped drawing while the guard failed.
            if (isChatRoomSet) setChatRoom(chatRoom, chatRoomIconCharacter);
        }
    }

    /**
     * 参加ステータスを表示する
     */
    private void setupJoinStatusView() {
        // With exactly one character the counts row is hidden and nothing is counted.
        LinearLayout joinStatusView = (LinearLayout) getView().findViewById(R.id.view_join_status);

        if (schedule.characters.size() == 1) {
            joinStatusView.setVisibility(View.GONE);
            return;
        }

        int accepted = 0;
        int declined = 0;
        int unanswered = 0;
        // Join values 0 and 3 both count as unanswered, 1 as accepted and 2 as declined, and any
        // other value is ignored. For example, values 1, 0, 2 and 3 give accepted 1, declined 1
        // and unanswered 2.
        for (ScheduleDto.ScheduleMember scheduleCharacter : schedule.characters) {
            switch (scheduleCharacter.join) {
                case 0:
                case 3:
                    unanswered++;
                    break;
                case 1:
                    accepted++;
                    break;
                case 2:
                    declined++;
                    break;
                default:
                    break;
            }
        }

        ((TextView) getView().findViewById(R.id.txt_join_status_accepted)).setText(String.valueOf(accepted));
        ((TextView) getView().findViewById(R.id.txt_join_status_declined)).setText(String.valueOf(declined));
        ((TextView) getView().findViewById(R.id.txt_join_status_unanswered)).setText(String.valueOf(unanswered));

        joinStatusView.setVisibility(View.VISIBLE);
    }

    /**
     * メンバー情報を設定する
     */
    private void setupMembersView() {
        // The leader is the member whose cid equals the schedule's cid.
        final AddressBookDto.Character leader = IterableUtils.find(members, new Predicate<AddressBookDto.Character>() {
            @Override
            public boolean evaluate(AddressBookDto.Character object) {
                return object.cid.equals(schedule.cid);
            }
        });

        // The leader row and the comment controls are set up only when the leader is found among
        // more than one member; otherwise both keep their layout defaults.
        if (leader != null && members.size() > 1) {
            ImageView imageView = (ImageView) getView().findViewById(R.id.img_leader);
            ImageUtil.loadImage(getContext(), imageView, UrlProvider.getInstance().getCharacterFaceImage(getContext(), leader.portrait),
                    R.drawable.ic_face_none, null);
            ((TextView) getView().findViewById(R.id.txt_leader_name)).setText(leader.name);
            ((TextView) getView().findViewById(R.id.txt_world_name)).setText(MessageUtil.getServerDisplayName(leader.world));
            QUANEFENAppIcon icon = (QUANEFENAppIcon) getView().findViewById(R.id.icon_schedule_type);
            // Blocked takes priority over blacklisted for the icon glyph. Either state shows the
            // icon and dims the whole leader row to half opacity.
            if (leader.isBlocked) {
                icon.setText(R.string.ICON_app_block);
            } else if (leader.isBlackList) {
                icon.setText(R.string.ICON_app_black);
            }
            icon.setVisibility(leader.isBlackList || leader.isBlocked ? View.VISIBLE : View.GONE);
            ((RelativeLayout) getView().findViewById(R.id.row_leader)).setAlpha(leader.isBlackList || leader.isBlocked ? 0.5f : 1f);

            RelativeLayout leaderView = (RelativeLayout) getView().findViewById(R.id.view_leader);
            leaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    characterUtil.showCharacterPopup(leader);
                }
            });
            // Long-pressing your own character does nothing. The handler still returns true, which
            // consumes the long press so the short-click popup is not fired as well.
            leaderView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!leader.cid.equals(SightApplication.getInstance().getMyCharacterId())) {
                        CharacterMenu popup = new CharacterMenu(getContext(), v);
                        popup.setup(leader);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                CharacterMenu.menu(item.getItemId(), leader, getContext(), characterUtil);
                                return true;
                            }
                        });
                        popup.show();
                    }
                    return true;
                }
            });

            leaderView.setVisibility(View.VISIBLE);

            setCommentView(leader);
        }

        // The repeat list is set up whenever repeatInfo exists, whether or not a leader was found.
        if (schedule.repeatInfo != null) {
            setRepeatScheduleView();
        }
    }

    /**
     * いべんと詳細データを設定し画面を初期化(表示)する
     * 
     * @param schedule
     * @param joinInfo
     * @param scheduleAlarm
     */
    public void setSchedule(ScheduleDto.Schedule schedule, ScheduleDto.JoinInfo joinInfo, ScheduleAlarm scheduleAlarm) {
        // The data is considered complete only once both schedule and members are present;
        // whichever setter runs second sets isDataInitialized.
        this.schedule = schedule;
        this.myJoinInfo = joinInfo;
        this.scheduleAlarm = scheduleAlarm;
        if (this.members != null) this.isDataInitialized = true;

        setup();
    }

    /**
     * メンバー情報を設定する
     * @param members
     */
    public void setMembers(final List<AddressBookDto.Character> members) {
        // Mirrors setSchedule: this sets the completion flag only if a schedule is already held,
        // then tries to draw.
        this.members = members;
        if (this.schedule != null) this.isDataInitialized = true;
        
        setup();
    }

    /**
     * コメントの表示制御を行う
     * @param leader
     */
    private void setCommentView(final AddressBookDto.Character leader) {
        // For a blocked or blacklisted leader the comment text is hidden. blockView replaces it,
        // but only when there is a non-empty comment to hide.
        commentTextView.setVisibility(leader.isBlocked || leader.isBlackList ? View.GONE : View.VISIBLE);
        blockView.setVisibility(schedule.comment != null
                && !schedule.comment.isEmpty()
                && (leader.isBlocked || leader.isBlackList) ? View.VISIBLE : View.GONE);
        muteView.setVisibility(maskComment ? View.VISIBLE : View.GONE);
        unmuteTextView.setVisibility(maskComment ? View.GONE : View.VISIBLE);

        // A new menu is built on each setup run for the current leader. Its item listener is
        // attached on each long press, and every choice goes to onOptionsMenuItemClick with this
        // leader.
        scheduleDetailMenu = new ScheduleDetailMenu(getContext(), commentView);
        scheduleDetailMenu.setup(leader);
        commentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                scheduleDetailMenu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        onOptionsMenuItemClick(menuItem, leader);
                        return true;
                    }
                });
                scheduleDetailMenu.show();
                return true;
            }
        });
    }

    /**
     * 繰り返しいべんとのリストを表示する
     */
    private void setRepeatScheduleView() {
        // The list area shows only for a schedule repeating more than once that the user has a
        // join record for. The answer-all button needs more than one character.
        repeatScheduleView.setVisibility(schedule.repeatInfo.rule.loop > 1 && myJoinInfo != null ? View.VISIBLE : View.GONE);
        groupAnswerBtn.setVisibility(schedule.characters.size() > 1  ? View.VISIBLE : View.GONE);

        // The count label is filled with the number of entries in repeatInfo.schedules, passed as
        // a string argument to the resource format.
        String countStr = ResourceUtil.getString(getContext(), "select_schedule_repeat_count_num", Collections.singletonList(String.valueOf(schedule.repeatInfo.schedules.size())));
        TextView countTxt = (TextView) getView().findViewById(R.id.txt_schedule_count);
        countTxt.setText(countStr);

        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.view_repeat_schedule_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // A new adapter is built on each setup run from the current schedule, replacing any
        // earlier one on the RecyclerView.
        RepeatScheduleListAdapter adapter
                = new RepeatScheduleListAdapter(getContext(), schedule, repeatScheduleListener);
        recyclerView.setAdapter(adapter);

        groupAnswerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClickAnswerAllButton();
            }
        });

        // Answer-all is enabled if any repeat entry is neither canceled nor closed. If every entry
        // is canceled or closed, the button is disabled and drawn at 0.3 opacity.
        boolean canAnswer = false;
        for (ScheduleDto.RepeatSchedule rs : schedule.repeatInfo.schedules) {
            if (!rs.canceled && !rs.closed) {
                canAnswer = true;
                break;
            }
        }

        groupAnswerBtn.setEnabled(canAnswer);
        groupAnswerBtn.setAlpha(canAnswer ? 1.0f : 0.3f);
    }

    /**
     * 紐づくチャットルームの情報を設定する
     * @param chatRoom
     * @param iconCharacter
     */
    public void setChatRoom(final ChatRoomDto.ChatRoom chatRoom, AddressBookDto.Character iconCharacter) {
        // The room is stored first so setup can draw it later. The drawing below uses the same
        // readiness guard as setup.
        this.chatRoom = chatRoom;
        this.chatRoomIconCharacter = iconCharacter;
        this.isChatRoomSet = true;
        if (isFragmentInitialized && isFragmentDisplayed && isDataInitialized
                && getActivity() != null && !getActivity().isFinishing()
                && !isRemoving() && !isDetached() && isAdded()) {
            final ChatRoomUtil chatRoomUtil = new ChatRoomUtil(getContext(), Collections.singletonList(iconCharacter));
            RelativeLayout chatRoomView = (RelativeLayout) getView().findViewById(R.id.view_share_room);
            // A null room hides the shared-room row, and nothing else below runs.
            chatRoomView.setVisibility(chatRoom != null ? View.VISIBLE : View.GONE);
            if (chatRoom != null) {
                chatRoomView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A room of type tell opens TalkRoomActivity and any other type opens
                        // GroupChatActivity, with the room's rid passed as the RID extra.
                        Intent intent = new Intent(getContext(), chatRoom.type.equals("tell")
                                ? TalkRoomActivity.class : GroupChatActivity.class);
                        intent.putExtra("RID", chatRoom.rid);
                        startActivity(intent);
                        ((Activity)getContext()).overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
                    }
                });

                TextView shareRoomTxt = (TextView) getView().findViewById(R.id.txt_share_room);
                ImageView shareRoomImg = (ImageView) getView().findViewById(R.id.img_share_room);
                // Only party and tell rooms get a name and icon set; for any other type, the row
                // keeps its previous text and image.
                switch (chatRoom.type) {
                    case "party":
                        chatRoomUtil.setChatGroupIcon(shareRoomImg, chatRoom.icon);
                        shareRoomTxt.setText(chatRoom.name);
                        break;
                    case "tell":
                        chatRoomUtil.setTalkRoomNameAndIcon(shareRoomTxt, shareRoomImg, chatRoom);
                        break;
                }

                QUANEFENAppIcon chatRoomIcon = (QUANEFENAppIcon) getView().findViewById(R.id.icon_member_count);
                // The glyph follows the same tell versus group split as the click handler, and the
                // count is the number of characters in the room.
                chatRoomIcon.setText(chatRoom.type.equals("tell") ? R.string.ICON_app_talk : R.string.ICON_app_group);

                ((TextView) getView().findViewById(R.id.txt_member_count)).setText(String.valueOf(chatRoom.character.size()));
            }
        }
    }

    /**
     * メニューアイテムをクリックした時の処理
     * @param item
     * @param leader
     */
    private void onOptionsMenuItemClick(MenuItem item, final AddressBookDto.Character leader) {
        // Handles the long-press menu on the comment area.
        switch (item.getItemId()) {
            // コピー処理の実装
            case R.id.copy:
                // Copies the full comment from commentTextView, even while the comment is masked
                // or hidden for a blocked leader.
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", commentTextView.getText().toString());
                clipboard.setPrimaryClip(clip);
                ToastUtil.defaultToast(SightApplication.getInstance().getApplicationContext(),
                        SightApplication.getInstance().getApplicationContext().getString(R.string.popup_message_copy_clipboard), Toast.LENGTH_SHORT);
                break;

            // Mute and unmute flip the same flag. The menu is told the new state so it offers the
            // opposite item next time.
            case R.id.mute:
            case R.id.unmute:
                // マスクを切り替え処理の実装
                maskComment = !maskComment;
                muteView.setVisibility(maskComment ? View.VISIBLE : View.GONE);
                unmuteTextView.setVisibility(maskComment ? View.GONE : View.VISIBLE);
                scheduleDetailMenu.setMute(maskComment);
                break;

            case R.id.others:
                // アラートダイアログ用テキスト
                CharSequence[] modalItems = {
                        getContext().getString(leader.isBlocked ? R.string.command_unblock : R.string.command_block),
                        getContext().getString(R.string.command_report_message),
                        getContext().getString(R.string.common_button_cancel)
                };

                // The item indexes match modalItems: 0 is block or unblock, 1 is report, and 2 is
                // cancel.
                AlertDialog.Builder modalDialog = new AlertDialog.Builder(getContext());
                modalDialog.setItems(modalItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // The block and unblock labels both lead to the same character
                                // dialog; the label only reflects the leader's current blocked
                                // state.
                                characterUtil.showCharacterDialog(leader);
                                break;

                            case 1:
                                if (getActivity() != null && schedule != null) {
                                    Intent intent = new Intent(getContext(), ReportEditActivity.class);
                                    intent.putExtra("ID", schedule.sid);
                                    intent.putExtra("DETAIL_SCHEDULE", schedule);
                                    // The report screen is started from the activity rather than
                                    // the fragment, with request code 0, so its result goes to the
                                    // activity. It receives the schedule id and the schedule
                                    // itself.
                                    getActivity().startActivityForResult(intent, 0);
                                    getActivity().overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
                                }
                                break;

                            case 2:
                                break;
                        }
                    }
                });
                modalDialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * Implemented by the host to handle the answer-all button; setRepeatScheduleView calls it only
     * when a listener was supplied.
     */
    public interface OnClickListener {
        void onClickAnswerAllButton();
    }
}

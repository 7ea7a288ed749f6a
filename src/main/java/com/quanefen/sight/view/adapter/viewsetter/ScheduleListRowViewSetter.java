/*
 * Fills one row of the schedule list from a single schedule and binds that row's click, long-press
 * and menu actions. A caller builds the setter with the row's views, the schedule, its leader and
 * the viewer's character ID, then calls setLayout once. setLayout draws the main panel first
 * (category, badges, colours, alarm, repeat mark and time range), then the join-status area, then
 * the listeners. All methods read the same final fields, so the row reflects the schedule as it
 * was when the setter was built. Menu actions are not handled here; they go to the
 * OnChildClickListener, and cancel and delete first ask for confirmation in a dialog.
 */
package com.quanefen.sight.view.adapter.viewsetter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.ScheduleListMenu;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.util.DateUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ScheduleListDto;
import com.quanefen.sight.dto.app.ScheduleAlarm;
import com.quanefen.sight.dto.app.ScheduleCategory;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.dto.game.ClassJob;
import com.quanefen.sight.view.adapter.ScheduleListAdapter;
import com.quanefen.sight.view.adapter.viewholder.ScheduleListViewHolder;
import com.quanefen.sight.view.util.ImageUtil;
import com.quanefen.sight.view.util.ScheduleUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * スケジュールリストの行ルートのビューのセットを処理する部品
 */
public class ScheduleListRowViewSetter {

    private final Context context;
    private final ScheduleListViewHolder viewHolder;
    private final ScheduleListAdapter.OnChildClickListener listener;
    private final ScheduleListDto.Schedule schedule;
    private final AddressBookDto.Character leader;
    private final String myCharacterId;
    private final boolean displayDate;
    /**
     * May be null. When it is null, or its minutes value is negative, the alarm icon is hidden.
     */
    private final ScheduleAlarm scheduleAlarm;
    /**
     * Computed once in the constructor. The new-arrival badge uses it to treat schedules starting
     * today or earlier differently from later ones.
     */
    private final long startOfToday;
    /**
     * Supplied by the caller. It only decides the badge tint: schedules starting after it get the
     * active colour, the rest get the disabled colour.
     */
    private final long displayTime;

    public ScheduleListRowViewSetter(Context context, ScheduleListViewHolder viewHolder, final ScheduleListAdapter.OnChildClickListener listener, final ScheduleListDto.Schedule schedule, AddressBookDto.Character leader, String myCharacterId, boolean displayDate, ScheduleAlarm scheduleAlarm, long displayTime) {
        this.context = context;
        this.viewHolder = viewHolder;
        this.listener = listener;
        this.schedule = schedule;
        this.leader = leader;
        this.myCharacterId = myCharacterId;
        this.displayDate = displayDate;
        this.scheduleAlarm = scheduleAlarm;

        // Calendar.MONTH is zero-based, and it is passed on unchanged together with the year and
        // day of the current local date.
        Calendar now = Calendar.getInstance();
        this.startOfToday = DateUtil.getStartOfDayTime(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        this.displayTime = displayTime;
    }

    /**
     * レイアウト
     */
    public void setLayout() {
        // 開始時刻
        String startTime = ResourceUtil.getString(context, "format_schedule_list_time", null, Collections.singletonList(schedule.startTime));
        viewHolder.startTimeTextView.setText(startTime);

        // メイン部分
        setBaseView(leader);

        // 参加状況
        if (schedule.character.join != null && schedule.joinStatus.getMemberCount() > 1) {
            // The entry area appears only when the viewer has a join value and the schedule has
            // more than one member. A personal, one-member schedule keeps it hidden.
            setEntryView();
            viewHolder.setEntryViewVisibility(View.VISIBLE);
        } else {
            viewHolder.setEntryViewVisibility(View.GONE);
        }

        // イベントリスナー
        setEventListeners();
    }

    /**
     * メイン部分を設定する
     * @param leader スケジュールリーダー
     */
    private void setBaseView(AddressBookDto.Character leader) {
        // スケジュールタイトル
        String title = schedule.title;

        // Finds the first category whose key matches the schedule's category. If none matches, the
        // icon is hidden instead of showing a stale image.
        Iterable<ScheduleCategory> categories = DataStorage.getInstance().getScheduleCategories();

        ScheduleCategory scheduleCategory = IterableUtils.find(categories, new Predicate<ScheduleCategory>() {
            @Override
            public boolean evaluate(ScheduleCategory object) {
                return object.key == schedule.category;
            }
        });
        // カテゴリ
        if (scheduleCategory != null) {
            viewHolder.categoryImageView.setImageResource(ResourceUtil.getAttribute(context, scheduleCategory.image));
        }
        // Visibility is set in both cases, so a reused row that had a category icon loses it when
        // this schedule has none.
        viewHolder.categoryImageView.setVisibility(scheduleCategory == null ? View.GONE : View.VISIBLE);

        // 新着アイコン
        viewHolder.alertIcon.setVisibility(schedule.character.join != null && schedule.joinStatus.getMemberCount() > 1 && schedule.lastViewed != null && (
                        (schedule.startTime > startOfToday && schedule.updatedAt > schedule.lastViewed) ||
                        (schedule.startTime <= startOfToday && schedule.lastViewed != 0L && schedule.updatedAt > schedule.lastViewed)) ? View.VISIBLE : View.GONE);
        ImageUtil.setBackgroundTint(context, viewHolder.alertIcon, ResourceUtil.getAttribute(context,
                schedule.startTime > displayTime ? "BadgeAlertBgColor" : "BadgeAlertBgDisableColor"));

        // リーダーアイコン
        viewHolder.leaderIcon.setVisibility(schedule.joinStatus.getMemberCount() > 1  && schedule.cid.equals(myCharacterId) ? View.VISIBLE : View.GONE);

        // カラー
        String backgroundColorName;
        String timeColorName;
        String titleColorName;
        // The colours are chosen in steps, and each later step overrides the earlier ones. The
        // base colours depend on member count, with one member meaning a personal schedule. Closed
        // changes only the background. Canceled replaces all three colours. A blocked or
        // blacklisted leader replaces all three and the title. So a schedule that is both closed
        // and canceled gets the cancel background.
        if (schedule.joinStatus.getMemberCount() == 1) {
            backgroundColorName = "SchedulePanelBgMineColor";
            timeColorName = "SchedulePanelTimeTxtMineColor";
            titleColorName = "SchedulePanelTitleTxtBaseColor";
        } else {
            backgroundColorName = "SchedulePanelBgBaseColor";
            timeColorName = "SchedulePanelTimeTxtBaseColor";
            titleColorName = "SchedulePanelTitleTxtBaseColor";
        }
        if (schedule.closed) {
            backgroundColorName = "SchedulePanelBgCloseColor"; // 終了が優先
        }
        if (schedule.canceled) {
            backgroundColorName = "SchedulePanelBgCancelColor";
            timeColorName = "SchedulePanelTimeTxtCancelColor";
            titleColorName = "SchedulePanelTitleTxtCancelColor";
        }
        if (leader != null && (leader.isBlocked || leader.isBlackList)) {
            // For a blocked or blacklisted leader, the row shows the leader's name instead of the
            // schedule title.
            title = leader.name;
            backgroundColorName = "SchedulePanelBgBlockColor";
            timeColorName = "SchedulePanelTimeTxtBlockColor";
            titleColorName = "SchedulePanelTitleTxtBlockColor";
        }
        viewHolder.titleTextView.setText(title);
        viewHolder.titleTextView.setTextColor(ResourceUtil.getColor(context, titleColorName));
        ImageUtil.setBackgroundTint(context, viewHolder.scheduleView, ResourceUtil.getAttribute(context, backgroundColorName));
        viewHolder.timeIcon.setTextColor(ResourceUtil.getColor(context, timeColorName));
        viewHolder.timeTextView.setTextColor(ResourceUtil.getColor(context, timeColorName));
        viewHolder.declinedTextView.setTextColor(ResourceUtil.getColor(context, titleColorName));
        viewHolder.unansweredTextView.setTextColor(ResourceUtil.getColor(context, titleColorName));
        viewHolder.acceptedTextView.setTextColor(ResourceUtil.getColor(context, titleColorName));
        viewHolder.closedIcon.setTextColor(ResourceUtil.getColor(context, titleColorName));

        // アラーム
        if (scheduleAlarm != null && scheduleAlarm.minutes >= 0) {
            // The fire time comes from the start time and the alarm key. An alarm whose fire time
            // is already earlier than the current clock time is drawn in the disabled colour but
            // stays visible.
            long fireAt = ScheduleUtil.calcAlarmFireAt(schedule.startTime, scheduleAlarm.key);
            String colorName = fireAt < Calendar.getInstance().getTimeInMillis() ? "ScheduleAlarmIconDisableColor" : "ScheduleAlarmIconOnColor";
            viewHolder.alarmIcon.setTextColor(ResourceUtil.getColor(context, colorName));
            viewHolder.alarmIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.alarmIcon.setVisibility(View.GONE);
        }

        // 繰り返しアイコン
        viewHolder.repeatIcon.setVisibility((schedule.repetition && schedule.character != null) ? View.VISIBLE : View.GONE);

        // 時間
        setTime();
    }

    /**
     * 時間
     */
    private void setTime() {
        // The end time becomes an empty string when it equals the start time, so a zero-length
        // schedule shows no end part.
        String startTime = ResourceUtil.getString(context, "format_schedule_panel_period_time", null, Collections.singletonList(schedule.startTime));
        String endTime = schedule.startTime.equals(schedule.endTime) ? "" : ResourceUtil.getString(context, "format_schedule_panel_period_time", null, Collections.singletonList(schedule.endTime));

        String duration;
        // With the date shown, the date, start time and end time are all passed to the panel
        // format. Without the date, a zero-length schedule gets an empty duration, and that empty
        // string hides the time row.
        if (displayDate) {
            String date = ResourceUtil.getString(context, "format_schedule_panel_period_date", null, Collections.singletonList(schedule.startTime));
            duration = ResourceUtil.getString(context, "format_schedule_panel_period", Arrays.asList(date, startTime, endTime), null);
        } else {
            duration = schedule.startTime.equals(schedule.endTime) ? "" : ResourceUtil.getString(context, "format_schedule_list_period", Arrays.asList(startTime, endTime), null);
        }
        viewHolder.timeTextView.setText(duration);

        // 時間
        viewHolder.setTimeVisibility(duration.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * 参加状況
     */
    private void setEntryView() {
        // 中止
        if (schedule.canceled) {
            // Cancellation is checked before closure, so a canceled schedule always shows the
            // cancel state whatever the join value is.
            showCanceledStatus();
        }
        // 締め切り
        else if (schedule.closed && (schedule.character.join  == 0 || schedule.character.join  == 3)) {
            // Closure replaces the status only for the unanswered (0) and reset (3) values.
            // Accepted (1) and declined (2) keep their counts, with the lock icon added.
            showClosedStatus();
        } else {
            // Join values other than 0 to 3 match no case, so this method sets nothing for them.
            switch (schedule.character.join) {
                case 0:
                    // 未回答
                    showJoinStatusUnanswered();
                    break;
                case 1:
                    // 参加
                    showJoinStatusAccepted();
                    break;
                case 2:
                    // 不参加
                    showJoinStatusDeclined();
                    break;
                case 3:
                    // 再回答
                    showJoinStatusReset();
                    break;
            }
        }
    }

    /**
     * 中止状態の表示をセットする
     */
    private void showCanceledStatus() {
        // The cancel and closed states share the same layout: a navigation icon, a triangle or
        // lock glyph at 12sp, and a label. Only the colours, glyph and text differ.
        viewHolder.showNavigationIcon();
        viewHolder.navigationIcon.setTextColor(ResourceUtil.getColor(context, "ScheduleStatusTxtCancelColor"));
        ImageUtil.setBackgroundTint(context, viewHolder.entryView, ResourceUtil.getAttribute(context, "ScheduleStatusBgCancelColor"));
        viewHolder.setEntryIconAsText(R.string.ICON_app_symbol_alert_triangle);
        viewHolder.entryIcon.setTextColor(ResourceUtil.getColor(context, "ScheduleStatusIconCancelColor"));
        viewHolder.entryIcon.setTextSize(12f);
        viewHolder.setEntryText(R.string.schedule_status_cancel);
        viewHolder.entryTextView.setTextColor(ResourceUtil.getColor(context, "ScheduleStatusTxtCancelColor"));
    }

    /**
     * 終了状態の表示をセットする
     */
    private void showClosedStatus() {
        viewHolder.showNavigationIcon();
        viewHolder.navigationIcon.setTextColor(ResourceUtil.getColor(context, "ScheduleStatusTxtCloseColor"));
        ImageUtil.setBackgroundTint(context, viewHolder.entryView, ResourceUtil.getAttribute(context, "ScheduleStatusBgCloseColor"));
        viewHolder.setEntryIconAsText(R.string.ICON_app_symbol_lock);
        viewHolder.entryIcon.setTextColor(ResourceUtil.getColor(context, "ScheduleStatusIconCloseColor"));
        viewHolder.entryIcon.setTextSize(12f);
        viewHolder.setEntryText(R.string.schedule_status_closure);
        viewHolder.entryTextView.setTextColor(ResourceUtil.getColor(context, "ScheduleStatusTxtCloseColor"));
    }

    /**
     * 参加状態の表示をセットする
     */
    private void showJoinStatusAccepted() {
        viewHolder.showJoinStatusIcons();
        ImageUtil.setBackgroundTint(context, viewHolder.entryView, ResourceUtil.getAttribute(context, "ScheduleStatusBgEntryColor"));

        // A null or empty role is looked up as "INVALID". If no job has that label, or the role
        // has no match, the role icon is hidden.
        final String jobLabel = (schedule.character.role == null || schedule.character.role.isEmpty())
                ? "INVALID"
                : schedule.character.role;

        Iterable<ClassJob> classJobs = DataStorage.getInstance().getScheduleJobs();
        ClassJob roleClassJob = IterableUtils.find(classJobs, new Predicate<ClassJob>() {
            @Override
            public boolean evaluate(ClassJob object) {
                return object.label.equals(jobLabel);
            }
        });
        if (roleClassJob != null) {
            viewHolder.setEntryIconAsImage(ResourceUtil.getAttribute(context, roleClassJob.image));
        }
        viewHolder.entryIcon.setVisibility(roleClassJob == null ? View.GONE : View.VISIBLE);
        // The text size is set even when the icon shows an image, so a reused row that had a 12sp
        // glyph goes back to 16sp.
        viewHolder.entryIcon.setTextSize(16f);

        // The lock icon sits next to the counts, so closure is still visible without replacing the
        // accepted status.
        viewHolder.closedIcon.setVisibility(schedule.closed ? View.VISIBLE : View.GONE);

        viewHolder.setEntryImage(ResourceUtil.getAttribute(context, "ScheduleJoinStatusIconOkImage"));

        viewHolder.acceptedTextView.setText(String.valueOf(schedule.joinStatus.yes));

        // Only the schedule owner sees the declined count. Other members see just the accepted and
        // unanswered counts.
        if (schedule.cid.equals(myCharacterId)) {
            viewHolder.showJoinStatusDeclined(schedule.joinStatus.no);
        } else {
            viewHolder.hideJoinStatusDeclined();
        }

        viewHolder.unansweredTextView.setText(String.valueOf(schedule.joinStatus.unanswered));

        viewHolder.entryTextView.setTextColor(ResourceUtil.getColor(context, "ScheduleJoinNumTxtEntryColor"));
    }

    /**
     * 不参加状態の表示をセットする
     */
    private void showJoinStatusDeclined() {
        // Same counts layout as the accepted state, but with a cross glyph instead of a role
        // image, and different tints.
        viewHolder.showJoinStatusIcons();
        viewHolder.setEntryIconAsText(R.string.ICON_app_symbol_cross_square);
        viewHolder.entryIcon.setTextColor(ResourceUtil.getColor(context, "ScheduleStatusIconNgColor"));
        viewHolder.entryIcon.setTextSize(16f);
        ImageUtil.setBackgroundTint(context, viewHolder.entryView, ResourceUtil.getAttribute(context, "ScheduleStatusBgNoentryColor"));

        viewHolder.closedIcon.setVisibility(schedule.closed ? View.VISIBLE : View.GONE);

        viewHolder.setEntryImage(ResourceUtil.getAttribute(context, "ScheduleJoinStatusIconNgImage"));

        viewHolder.acceptedTextView.setText(String.valueOf(schedule.joinStatus.yes));

        if (schedule.cid.equals(myCharacterId)) {
            viewHolder.showJoinStatusDeclined(schedule.joinStatus.no);
        } else {
            viewHolder.hideJoinStatusDeclined();
        }

        viewHolder.unansweredTextView.setText(String.valueOf(schedule.joinStatus.unanswered));

        viewHolder.entryTextView.setTextColor(ResourceUtil.getColor(context, "ScheduleJoinNumTxtNoentryColor"));
    }

    /**
     * 未回答状態の表示をセットする
     */
    private void showJoinStatusUnanswered() {
        // Blocked or blacklisted leaders get a separate alert colour. The text, glyph and
        // navigation icon all use it, while the background stays the standard alert tint.
        String colorName = leader != null && (leader.isBlocked || leader.isBlackList) ? "ScheduleStatusBlockTxtAlertColor" :  "ScheduleStatusTxtAlertColor";
        viewHolder.showNavigationIcon();
        viewHolder.navigationIcon.setTextColor(ResourceUtil.getColor(context, colorName));
        viewHolder.setEntryIconAsText(R.string.ICON_app_symbol_mail);
        viewHolder.entryIcon.setTextColor(ResourceUtil.getColor(context, colorName));
        viewHolder.entryIcon.setTextSize(16f);
        ImageUtil.setBackgroundTint(context, viewHolder.entryView, ResourceUtil.getAttribute(context, "ScheduleStatusBgAlertColor"));
        viewHolder.setEntryText(R.string.schedule_status_request);
        viewHolder.entryTextView.setTextColor(ResourceUtil.getColor(context, colorName));
    }

    /**
     * 再回答状態の表示をセットする
     */
    private void showJoinStatusReset() {
        // Identical to the unanswered state except for the label text, which marks a request to
        // answer again.
        String colorName = leader != null && (leader.isBlocked || leader.isBlackList) ? "ScheduleStatusBlockTxtAlertColor" :  "ScheduleStatusTxtAlertColor";
        viewHolder.showNavigationIcon();
        viewHolder.navigationIcon.setTextColor(ResourceUtil.getColor(context, colorName));
        viewHolder.setEntryIconAsText(R.string.ICON_app_symbol_mail);
        viewHolder.entryIcon.setTextColor(ResourceUtil.getColor(context, colorName));
        viewHolder.entryIcon.setTextSize(16f);
        ImageUtil.setBackgroundTint(context, viewHolder.entryView, ResourceUtil.getAttribute(context, "ScheduleStatusBgAlertColor"));
        viewHolder.setEntryText(R.string.schedule_status_reset);
        viewHolder.entryTextView.setTextColor(ResourceUtil.getColor(context, colorName));
    }

    /**
     * イベント
     */
    private void setEventListeners() {
        // The menu is built and set up once for each row bind, using this schedule and leader.
        // Each long-press reuses it.
        final ScheduleListMenu scheduleListMenu = new ScheduleListMenu(context, viewHolder.scheduleView);
        scheduleListMenu.setup(schedule, leader);

        // メインビューのクリック
        viewHolder.scheduleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored when no listener was given.
                if (listener != null) {
                    listener.onNavigateToScheduleDetail(schedule.sid);
                }
            }
        });

        // メインビューのロングクリック
        viewHolder.scheduleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The item listener is attached right before each show, so menu choices always go
                // to this row's schedule.
                scheduleListMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onOptionsMenuItemClick(item);
                        return true;
                    }
                });
                scheduleListMenu.show();
                // Returning true consumes the long-press, so no normal click fires after the menu
                // opens.
                return true;
            }
        });
    }

    /**
     * オプションメニューのイベント
     * @param item 項目
     */
    private void onOptionsMenuItemClick(MenuItem item) {
        // Without a listener no menu action has anywhere to go, so every item, including those
        // that would open a dialog, does nothing.
        if (listener == null) {
            return;
        }

        switch (item.getItemId()) {
            // 編集
            case R.id.edit:
                listener.onEditSchedule(schedule);
                break;
            // 中止
            case R.id.cancel:
                // Cancel and delete both show a confirmation dialog found by tag. The listener is
                // called with the schedule ID only when the main button is pressed.
                SightDialog cancelDialog = DataStorage.getInstance().getDialogByTag("Schedule_Details_Cancel_Confirm");
                SightDialogBuilder cancelDialogBuilder = new SightDialogBuilder(context, cancelDialog, null);
                cancelDialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onCancelSchedule(schedule.sid);
                    }
                });
                cancelDialogBuilder.show();
                break;
            // 削除
            case R.id.delete:
                SightDialog deleteDialog = DataStorage.getInstance().getDialogByTag("Schedule_Delete_Confirm");
                SightDialogBuilder deleteDialogBuilder = new SightDialogBuilder(context, deleteDialog, null);
                deleteDialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onDeleteSchedule(schedule.sid);
                    }
                });
                deleteDialogBuilder.show();
                break;
            // その他
            case R.id.others:
                // The order of these three items fixes the indexes used below: 0 is block or
                // unblock, 1 is report, 2 is the cancel entry. The first label reads "unblock"
                // only when the leader is non-null and already blocked.
                CharSequence[] items = new CharSequence[] {
                        context.getString(leader != null && leader.isBlocked ? R.string.command_unblock_schedule : R.string.command_block_schedule),
                        context.getString(R.string.command_report_schedule),
                        context.getString(R.string.common_button_cancel)
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 2, the cancel entry, matches no case, so choosing it does nothing
                        // beyond closing the list. Tapping an item in a list set with setItems
                        // dismisses the dialog.
                        switch (which) {
                            case 0:
                                listener.onToggleBlockStatus(leader, schedule);
                                break;
                            case 1:
                                listener.onReport(schedule);
                                break;
                        }
                    }
                });
                builder.show();
                break;
        }
    }
}

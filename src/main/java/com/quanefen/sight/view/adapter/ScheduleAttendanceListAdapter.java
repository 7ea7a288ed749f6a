/*
 * Binds repeat-schedule occurrences into rows that show the start date, an attendance answer as a
 * three-button radio group, a role image, a comment, and a canceled or closed status banner.
 * Binding reads rows by position from mSchedules, the list passed to the constructor. The adapter
 * does not edit schedules itself. Answer changes, entry-icon taps and taps on disabled rows are
 * forwarded to an AttendanceListAdapterListener. Attendance ids travel as radio-button tags: 1 is
 * accept, 2 is decline and 0 is unanswered.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.FontCache;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.game.ClassJob;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class ScheduleAttendanceListAdapter extends BaseRecyclerAdapter {
    private Context mContext;
    /**
     * onBindViewHolder indexes this list directly rather than the base adapter's items, so both
     * must hold the same entries in the same order.
     */
    private List<ScheduleDto.RepeatSchedule> mSchedules;
    private AttendanceListAdapterListener mListAdapterListener;

    public ScheduleAttendanceListAdapter(Context context, List<ScheduleDto.RepeatSchedule> list, AttendanceListAdapterListener listAdapterListener) {
        // The base adapter starts empty and is filled by setItemsAndRefresh only after context,
        // list and listener are assigned.
        super(new ArrayList<ScheduleDto.RepeatSchedule>());
        this.mContext = context;
        this.mSchedules = list;
        this.mListAdapterListener = listAdapterListener;
        this.setItemsAndRefresh(list);
    }

    /**
     * onJoinStatusChanged receives the tag of the tapped button (1, 2 or 0). onDisabledItemClicked
     * fires for taps on canceled or closed rows.
     */
    public interface AttendanceListAdapterListener {
        void onJoinStatusChanged(ScheduleDto.RepeatSchedule schedule, int attendanceId);

        void onEntryIconClicked(ScheduleDto.RepeatSchedule schedule);

        void onDisabledItemClicked();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.mContext)
                .inflate(R.layout.row_schedule_attendance_list, parent, false);
        return new ScheduleAttendanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ScheduleAttendanceViewHolder viewHolder = (ScheduleAttendanceViewHolder) holder;
        final ScheduleDto.RepeatSchedule schedule = mSchedules.get(position);

        ClassJob classJob;
        Calendar calTodayYear = Calendar.getInstance();
        // Despite its name, this holds the current year, not a day.
        int today = calTodayYear.get(Calendar.YEAR);
        Calendar calStartTime = Calendar.getInstance();
        // startTime is read as epoch milliseconds.
        calStartTime.setTime(new Date(schedule.startTime));
        int year = calStartTime.get(Calendar.YEAR);
        // Show the year only when the start date is not in the current year
        viewHolder.startTimeView.setText(ResourceUtil.getString(mContext,
                (year == today ? "format_schedule_start_date" : "format_schedule_start_date_not_this_year"),
                null, Collections.singletonList(schedule.startTime)));
        // These tags are what onJoinStatusChanged reports. They mirror getAttendanceRadioBtnId,
        // except that a stored 3 shows as unanswered but is reported back as 0 once the button is
        // tapped.
        viewHolder.acceptRadioBtn.setTag(1);
        viewHolder.declineRadioBtn.setTag(2);
        viewHolder.unansweredRadioBtn.setTag(0);
        Typeface typeface = FontCache.get(mContext.getString(R.string.font_app), mContext);
        viewHolder.acceptRadioBtn.setTypeface(typeface);
        viewHolder.declineRadioBtn.setTypeface(typeface);
        viewHolder.unansweredRadioBtn.setTypeface(typeface);
        // Detaching the listener first stops the programmatic check or clearCheck below, which
        // restores a recycled holder's state, from being reported as a user answer.
        viewHolder.attendanceRadioGroup.setOnCheckedChangeListener(null);
        if (schedule.joinInfo != null) {
            viewHolder.attendanceRadioGroup.check(viewHolder.getAttendanceRadioBtnId(schedule.joinInfo.join));
        } else {
            viewHolder.attendanceRadioGroup.clearCheck();
        }
        viewHolder.attendanceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup viewGroup, int i) {
                if (mListAdapterListener != null) {
                    // canceled and closed are nullable Booleans, and null counts as false.
                    boolean isEntryAbleSchedule = !(schedule.canceled != null && schedule.canceled)
                            &&
                            !(schedule.closed != null && schedule.closed);
                    if (isEntryAbleSchedule) {
                        // The checked id is matched against each child to read that button's
                        // Integer tag. After a clear, i is -1, so no child matches and nothing is
                        // reported.
                        for (int j = 0; j < viewGroup.getChildCount(); j++) {
                            if (viewGroup.getChildAt(j).getId() == i) {
                                int attendanceID = (int) viewGroup.getChildAt(j).getTag();
                                mListAdapterListener.onJoinStatusChanged(schedule, attendanceID);
                                break;
                            }
                        }
                    } else {
                        // Canceled or closed schedules keep their current answer
                        if (schedule.joinInfo != null) {
                            // The saved answer is re-checked so a tap on a disabled row cannot
                            // change what is shown.
                            viewGroup.check(viewHolder.getAttendanceRadioBtnId(schedule.joinInfo.join));
                        } else if (i != -1) {
                            viewGroup.clearCheck();
                        }
                    }
                }
            }
        });
        // Takes the first job whose label equals the member's role. The result is null when there
        // is no joinInfo, no role or no match.
        classJob = IterableUtils.find(DataStorage.getInstance().getScheduleJobs(), new Predicate<ClassJob>() {
            @Override
            public boolean evaluate(ClassJob object) {
                return (schedule.joinInfo != null)
                        &&
                        ((schedule.joinInfo.role != null) && (object.label.equals(schedule.joinInfo.role)));
            }
        });
        // With no matching job, resource 0 clears the image left over from a recycled row.
        viewHolder.jobImageView.setImageResource(classJob != null ? ResourceUtil.getAttribute(mContext, classJob.image) : 0);
        // comment is assumed non-null whenever joinInfo is present.
        if (schedule.joinInfo != null && !schedule.joinInfo.comment.isEmpty()) {
            viewHolder.commentView.setText(schedule.joinInfo.comment);
        } else {
            viewHolder.commentView.setText(ResourceUtil.getString(mContext, "s014_comment_empty", null));
        }
        boolean isCanceled = (schedule.canceled != null) && schedule.canceled;
        boolean isClosed = (schedule.closed != null) && schedule.closed;
        // Canceled takes precedence: a schedule that is both canceled and closed shows the cancel
        // icon and text.
        if (isCanceled) {
            viewHolder.setEntryIcon(R.string.ICON_app_symbol_alert_triangle);
            viewHolder.entryIcon.setTextColor(ResourceUtil.getColor(mContext, "ScheduleStatusIconCancelColor"));
            viewHolder.entryIcon.setTextSize(12);
            viewHolder.statusFrameView.setVisibility(View.VISIBLE);
            viewHolder.statusTextView.setText(ResourceUtil.getString(mContext, "schedule_repeat_group_date_cancel", null));
        } else if (isClosed) {
            viewHolder.setEntryIcon(R.string.ICON_app_symbol_lock);
            viewHolder.entryIcon.setTextColor(ResourceUtil.getColor(mContext, "ScheduleStatusIconCloseColor"));
            viewHolder.entryIcon.setTextSize(12);
            viewHolder.statusFrameView.setVisibility(View.VISIBLE);
            viewHolder.statusTextView.setText(ResourceUtil.getString(mContext, "schedule_repeat_group_date_close", null));
        } else {
            viewHolder.setEntryIcon(R.string.ICON_app_action_next);
            viewHolder.entryIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        mListAdapterListener.onEntryIconClicked(schedule);
                }
            });
            // These clear the disabled-tap handlers that a recycled holder may still carry from a
            // canceled or closed row.
            viewHolder.acceptRadioBtn.setOnClickListener(null);
            viewHolder.declineRadioBtn.setOnClickListener(null);
            viewHolder.unansweredRadioBtn.setOnClickListener(null);

            viewHolder.statusFrameView.setVisibility(View.GONE);
            // This restores the full opacity that a previously bound disabled row set to 0.3.
            viewHolder.attendanceRadioGroup.setAlpha(1.0f);

        }


        // Disabled schedules report every tap as a disabled item click
        if (isCanceled || isClosed) {
            viewHolder.entryIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListAdapterListener.onDisabledItemClicked();
                }
            });
            viewHolder.acceptRadioBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListAdapterListener.onDisabledItemClicked();
                }
            });
            viewHolder.declineRadioBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListAdapterListener.onDisabledItemClicked();
                }
            });
            viewHolder.unansweredRadioBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListAdapterListener.onDisabledItemClicked();
                }
            });
            viewHolder.attendanceRadioGroup.setAlpha(0.3f);
        }

        // A tap anywhere on the row acts like a tap on the entry icon, so it either opens the
        // entry or reports a disabled click, depending on which handler the icon received above.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewHolder.entryIcon.performClick();
            }
        });
    }

    /**
     * Caches the row's child views, looked up once per inflated layout.
     */
    private static class ScheduleAttendanceViewHolder extends RecyclerView.ViewHolder {
        private TextView startTimeView;
        private View statusFrameView;
        private TextView statusTextView;
        private RadioGroup attendanceRadioGroup;
        private RadioButton acceptRadioBtn;
        private RadioButton declineRadioBtn;
        private RadioButton unansweredRadioBtn;
        private ImageView jobImageView;
        private QUANEFENAppIcon entryIcon;
        private TextView commentView;

        public ScheduleAttendanceViewHolder(View itemView) {
            super(itemView);
            startTimeView = (TextView) itemView.findViewById(R.id.txt_start_time);
            statusFrameView = itemView.findViewById(R.id.view_schedule_status);
            statusTextView = (TextView) itemView.findViewById(R.id.txt_schedule_status);
            attendanceRadioGroup = (RadioGroup) itemView.findViewById(R.id.group_radio_attendance);
            acceptRadioBtn = (RadioButton) itemView.findViewById(R.id.btn_radio_status_yes);
            declineRadioBtn = (RadioButton) itemView.findViewById(R.id.btn_radio_status_no);
            unansweredRadioBtn = (RadioButton) itemView.findViewById(R.id.btn_radio_status_unanswered);
            jobImageView = (ImageView) itemView.findViewById(R.id.img_job);
            entryIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_next);
            commentView = (TextView) itemView.findViewById(R.id.txt_comment);

        }

        private void setEntryIcon(int iconResourceId) {
            entryIcon.setText(iconResourceId);
            // Any background left on the icon is removed each time its glyph is set.
            entryIcon.setBackground(null);
        }

        /**
         * Maps a stored join value to the id of the button to check: 1 maps to accept, 2 to
         * decline, and 0 or 3 to unanswered. Any other value gives 0, which matches none of the
         * buttons.
         */
        private int getAttendanceRadioBtnId(int attendanceId) {
            int radioButtonId;
            switch (attendanceId) {
                case 1:
                    radioButtonId = acceptRadioBtn.getId();
                    break;
                case 2:
                    radioButtonId = declineRadioBtn.getId();
                    break;
                case 3:
                case 0:
                    radioButtonId = unansweredRadioBtn.getId();
                    break;
                default:
                    radioButtonId = 0;
            }

            return radioButtonId;
        }
    }
}

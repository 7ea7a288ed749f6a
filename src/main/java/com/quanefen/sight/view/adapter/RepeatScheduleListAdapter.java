/*
 * Lists each occurrence in a schedule's repeat set and forwards row taps to a listener. Each row
 * shows the occurrence's parent or child type, start date, answer state and cancel or close
 * status. The constructor puts the schedule's repeat list into the base class items, but
 * onBindViewHolder reads each row straight from mSchedule.repeatInfo.schedules. Both must
 * therefore stay the same list for positions to match. All rows share one layout.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.ScheduleDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class RepeatScheduleListAdapter extends BaseRecyclerAdapter {
    /**
     * Receives the occurrence whose row was tapped.
     */
    public interface OnClickListener {
        public void onRepetitionScheduleClick(ScheduleDto.RepeatSchedule schedule);
    }

    private Context mContext;
    private ScheduleDto.Schedule mSchedule;
    private OnClickListener mOnClickListener;

    public RepeatScheduleListAdapter(Context context, ScheduleDto.Schedule schedule, OnClickListener onClickListener) {
        super(new ArrayList<Object>());
        mContext = context;
        mSchedule = schedule;
        mOnClickListener = onClickListener;

        // Loads the rows during construction, so the schedule passed in must already hold
        // repeatInfo and its schedules.
        setItemsAndRefresh(schedule.repeatInfo.schedules);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_repetition_schedule, parent, false);
        return new RepeatScheduleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RepeatScheduleViewHolder viewHolder = (RepeatScheduleViewHolder)holder;
        // Declared final so the click listener below can capture this occurrence.
        final ScheduleDto.RepeatSchedule item = mSchedule.repeatInfo.schedules.get(position);

        viewHolder.scheduleTypeView.setText(item.sid.equals(mSchedule.parentSid) ? R.string.ICON_app_schedule_repeat_parent : R.string.ICON_app_schedule_repeat_child);

        int color;
        if (item.sid.equals(mSchedule.repeatInfo.parentSid)) {
            color = ResourceUtil.getColor(mContext, "ScheduleRepeatTypeIconParentColor");
        } else {
            color = ResourceUtil.getColor(mContext, "ScheduleRepeatTypeIconChildColor");
        }
        viewHolder.scheduleTypeView.setTextColor(color);

        // This calendar uses the device's default zone and the format call gets no zone argument.
        // The current year is read before setTime replaces the date.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.setTime(new Date(item.startTime));
        int year = calendar.get(Calendar.YEAR);
        String text = ResourceUtil.getString(mContext, year != currentYear ? "format_schedule_detail_period_date_not_this_year" : "format_schedule_detail_period_date", null, Collections.singletonList(item.startTime));
        viewHolder.startTimeView.setText(text);

        // Answer icons appear only when the schedule has more than one character; otherwise all
        // three are hidden.
        if (mSchedule.characters.size() > 1) {
            // With no join info, all three answer icons are hidden.
            if (item.joinInfo == null) {
                viewHolder.acceptedIcon.setVisibility(View.GONE);
                viewHolder.declinedIcon.setVisibility(View.GONE);
                viewHolder.unansweredIcon.setVisibility(View.GONE);
            } else {
                // Join values 0 and 3 both show the unanswered icon, 1 shows the accepted icon and
                // 2 the declined icon. Each case sets all three icons, so a recycled row keeps
                // none from its last bind.
                switch (item.joinInfo.join) {
                    case 0:
                        viewHolder.acceptedIcon.setVisibility(View.GONE);
                        viewHolder.declinedIcon.setVisibility(View.GONE);
                        viewHolder.unansweredIcon.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        viewHolder.acceptedIcon.setVisibility(View.VISIBLE);
                        viewHolder.declinedIcon.setVisibility(View.GONE);
                        viewHolder.unansweredIcon.setVisibility(View.GONE);
                        break;
                    case 2:
                        viewHolder.acceptedIcon.setVisibility(View.GONE);
                        viewHolder.declinedIcon.setVisibility(View.VISIBLE);
                        viewHolder.unansweredIcon.setVisibility(View.GONE);
                        break;
                    case 3:
                        viewHolder.acceptedIcon.setVisibility(View.GONE);
                        viewHolder.declinedIcon.setVisibility(View.GONE);
                        viewHolder.unansweredIcon.setVisibility(View.VISIBLE);
                        break;
                }
            }
        } else {
            viewHolder.acceptedIcon.setVisibility(View.GONE);
            viewHolder.declinedIcon.setVisibility(View.GONE);
            viewHolder.unansweredIcon.setVisibility(View.GONE);
        }

        // Canceled is checked first, so an occurrence that is both canceled and closed shows only
        // the alert triangle in the cancel color.
        if (item.canceled) {
            viewHolder.setToDetailIcon(R.string.ICON_app_symbol_alert_triangle);
            viewHolder.statusIcon.setTextColor(ResourceUtil.getColor(mContext, "ScheduleStatusIconCancelColor"));
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
        } else if (item.closed) {
            viewHolder.setToDetailIcon(R.string.ICON_app_symbol_lock);
            viewHolder.statusIcon.setTextColor(ResourceUtil.getColor(mContext, "ScheduleStatusIconCloseColor"));
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.statusIcon.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, so a tap reports the occurrence shown now rather
        // than one bound earlier to this recycled view.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickListener.onRepetitionScheduleClick(item);
            }
        });
    }

    /**
     * Looks up the row's views once per inflate, so binding does not search the view tree again.
     */
    private class RepeatScheduleViewHolder extends RecyclerView.ViewHolder {
        private QUANEFENAppIcon scheduleTypeView;
        private TextView startTimeView;
        private QUANEFENAppIcon acceptedIcon;
        private QUANEFENAppIcon declinedIcon;
        private QUANEFENAppIcon unansweredIcon;
        private QUANEFENAppIcon nextActionIcon;
        private QUANEFENAppIcon statusIcon;

        private RepeatScheduleViewHolder(View itemView) {
            super(itemView);

            scheduleTypeView = (QUANEFENAppIcon)itemView.findViewById(R.id.icon_schedule_type);
            startTimeView = (TextView)itemView.findViewById(R.id.txt_start_time);
            acceptedIcon = (QUANEFENAppIcon)itemView.findViewById(R.id.icon_accepted);
            declinedIcon = (QUANEFENAppIcon)itemView.findViewById(R.id.icon_declined);
            unansweredIcon = (QUANEFENAppIcon)itemView.findViewById(R.id.icon_unanswered);
            nextActionIcon = (QUANEFENAppIcon)itemView.findViewById(R.id.icon_nav_next);
            statusIcon = (QUANEFENAppIcon)itemView.findViewById(R.id.icon_status);
        }

        /**
         * Replaces the status icon's glyph and clears its background; callers set its color and
         * visibility afterwards.
         */
        private void setToDetailIcon(int resId) {
            statusIcon.setText(resId);
            statusIcon.setBackground(null);
        }
    }
}

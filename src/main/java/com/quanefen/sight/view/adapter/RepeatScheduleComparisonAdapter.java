/*
 * Shows comparison rows that each pair an existing repeat schedule with a new one, using one of
 * two row layouts per item. getItemViewType picks the layout from the item, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder passes the holder to the single or double
 * binder by its class. Both binders use the parent sid to choose between the parent and child
 * repeat icons. They use the time zone to pick a date format with or without the year. The items
 * live in the base class list, which starts empty here, so rows appear only after items are put
 * there.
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
import com.quanefen.sight.model.RepeatScheduleModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

public class RepeatScheduleComparisonAdapter extends BaseRecyclerAdapter {
    /**
     * Row types returned by getItemViewType and checked in onCreateViewHolder; any value other
     * than VIEW_TYPE_SINGLE inflates the double layout.
     */
    private static final int VIEW_TYPE_SINGLE = 1;
    private static final int VIEW_TYPE_DOUBLE = 2;

    private Context mContext;
    /**
     * Compared against each schedule's sid: a match shows the parent repeat icon and color, and
     * any other sid shows the child ones.
     */
    private String mParentSid;
    /**
     * Used for the current year, for each start time's year and by the formatter, so the year test
     * and the printed date agree.
     */
    private TimeZone mTimeZone;

    public RepeatScheduleComparisonAdapter(Context context, String parentSid, TimeZone timeZone) {
        super(new ArrayList<Object>());
        mContext = context;
        mParentSid = parentSid;
        mTimeZone = timeZone;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_SINGLE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_schedule_comparision_single, parent, false);
            return new SingleScheduleViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_schedule_comparision_double, parent, false);
            return new ScheduleComparisonViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class rather than by view type, so it follows whatever
        // onCreateViewHolder built for this position.
        if (holder instanceof SingleScheduleViewHolder) {
            onSingleScheduleBindViewHolder((SingleScheduleViewHolder)holder, position);
        } else if (holder instanceof ScheduleComparisonViewHolder) {
            onScheduleComparisonBindViewHolder((ScheduleComparisonViewHolder)holder, position);
        }
    }

    /**
     * Shows one schedule: the existing one when present, else the new one. Three cases follow from
     * which side is null: only new, only existing, or both present with equal start times.
     */
    private void onSingleScheduleBindViewHolder(SingleScheduleViewHolder viewHolder, int position) {
        RepeatScheduleModel.ComparisionGroupItem item = (RepeatScheduleModel.ComparisionGroupItem)items.get(position);
        ScheduleDto.RepeatSchedule schedule;
        if (item.existingSchedule != null) {
            schedule = item.existingSchedule;
        } else {
            schedule = item.newSchedule;
        }

        // The current year is read before setTime overwrites the calendar with the start time.
        // Both reads use mTimeZone, so a start time in an earlier year in that zone gets the
        // format that includes the year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(mTimeZone);
        int currentYear = calendar.get(Calendar.YEAR);

        calendar.setTime(new Date(schedule.startTime));
        int year = calendar.get(Calendar.YEAR);
        viewHolder.startTimeText.setText(ResourceUtil.getString(mContext, year != currentYear ? "format_schedule_detail_period_date_not_this_year" : "format_schedule_detail_period_date", null, Collections.singletonList(schedule.startTime), mTimeZone));

        // Only a new schedule: the icon follows the parent sid test and the status shows the
        // new-date text.
        if (item.existingSchedule == null) {
            viewHolder.setupScheduleTypeIcon(schedule.sid.equals(mParentSid));
            viewHolder.statusText.setText(ResourceUtil.getString(mContext, "schedule_repeat_group_date_new", null));
            // Visibility is set on every bind because a recycled holder may still carry GONE from
            // the both-present case.
            viewHolder.statusText.setVisibility(View.VISIBLE);
        } else if (item.newSchedule == null) {
            viewHolder.scheduleTypeIcon.setText(R.string.ICON_app_schedule_single);
            viewHolder.scheduleTypeIcon.setTextColor(ResourceUtil.getColor(mContext, "ScheduleRepeatTypeIconSingleColor"));
            viewHolder.statusText.setText(ResourceUtil.getString(mContext, "schedule_repeat_group_date_once", null));
            viewHolder.statusText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.setupScheduleTypeIcon(schedule.sid.equals(mParentSid));
            viewHolder.statusText.setVisibility(View.GONE);
        }
    }

    /**
     * getItemViewType gives this layout only when both sides are non-null, so neither side is
     * checked for null here.
     */
    private void onScheduleComparisonBindViewHolder(ScheduleComparisonViewHolder viewHolder, int position) {
        RepeatScheduleModel.ComparisionGroupItem item = (RepeatScheduleModel.ComparisionGroupItem)items.get(position);

        // type icon
        {
            // Each side takes its parent or child glyph and color from its own sid, so one row can
            // show a parent on one side and a child on the other.
            viewHolder.existingScheduleTypeIcon.setText(item.existingSchedule.sid.equals(mParentSid) ? R.string.ICON_app_schedule_repeat_parent : R.string.ICON_app_schedule_repeat_child);

            int color;
            if (item.existingSchedule.sid.equals(mParentSid)) {
                color = ResourceUtil.getColor(mContext, "ScheduleRepeatTypeIconParentColor");
            } else {
                color = ResourceUtil.getColor(mContext, "ScheduleRepeatTypeIconChildColor");
            }
            viewHolder.existingScheduleTypeIcon.setTextColor(color);
        }
        {
            viewHolder.newScheduleTypeIcon.setText(item.newSchedule.sid.equals(mParentSid) ? R.string.ICON_app_schedule_repeat_parent : R.string.ICON_app_schedule_repeat_child);

            int color;
            if (item.newSchedule.sid.equals(mParentSid)) {
                color = ResourceUtil.getColor(mContext, "ScheduleRepeatTypeIconParentColor");
            } else {
                color = ResourceUtil.getColor(mContext, "ScheduleRepeatTypeIconChildColor");
            }
            viewHolder.newScheduleTypeIcon.setTextColor(color);
        }

        // text
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(mTimeZone);
        // One calendar serves both sides: the current year is taken first, then each setTime
        // replaces the date before that side's year is read.
        int currentYear = calendar.get(Calendar.YEAR);
        {
            calendar.setTime(new Date(item.existingSchedule.startTime));
            int year = calendar.get(Calendar.YEAR);
            viewHolder.existingStartTimeText.setText(ResourceUtil.getString(mContext, year != currentYear ? "format_schedule_detail_period_date_not_this_year" : "format_schedule_detail_period_date", null, Collections.singletonList(item.existingSchedule.startTime), mTimeZone));
        }
        {
            calendar.setTime(new Date(item.newSchedule.startTime));
            int year = calendar.get(Calendar.YEAR);
            // The test is written the other way round from the existing side, but it picks the
            // same key for the same year.
            viewHolder.newStartTimeText.setText(ResourceUtil.getString(mContext, year == currentYear ? "format_schedule_detail_period_date" : "format_schedule_detail_period_date_not_this_year", null, Collections.singletonList(item.newSchedule.startTime), mTimeZone));
        }
    }

    @Override
    public int getItemViewType(int position) {
        RepeatScheduleModel.ComparisionGroupItem item = (RepeatScheduleModel.ComparisionGroupItem)items.get(position);
        // A row is single when either side is missing or both start at the same time. For example,
        // existing and new both at 10:00 give single, while a new start at 11:00 gives double.
        // equals compares the start time values, not references.
        if (item.existingSchedule == null || item.newSchedule == null || item.newSchedule.startTime.equals(item.existingSchedule.startTime)) {
            return VIEW_TYPE_SINGLE;
        } else {
            return VIEW_TYPE_DOUBLE;
        }
    }

    /**
     * Holder for the one-schedule layout; setupScheduleTypeIcon reads mContext from the enclosing
     * adapter.
     */
    private class SingleScheduleViewHolder extends RecyclerView.ViewHolder {
        private QUANEFENAppIcon scheduleTypeIcon;
        private TextView startTimeText;
        private TextView statusText;

        public SingleScheduleViewHolder(View itemView) {
            super(itemView);

            scheduleTypeIcon = (QUANEFENAppIcon)itemView.findViewById(R.id.icon_schedule_type);
            startTimeText = (TextView)itemView.findViewById(R.id.txt_start_time);
            statusText = (TextView)itemView.findViewById(R.id.txt_status);
        }

        /**
         * Sets the glyph and its color together, so a recycled holder never keeps the other type's
         * color.
         */
        private void setupScheduleTypeIcon(boolean parent) {
            scheduleTypeIcon.setText(parent ? R.string.ICON_app_schedule_repeat_parent : R.string.ICON_app_schedule_repeat_child);

            int color;
            if (parent) {
                color = ResourceUtil.getColor(mContext, "ScheduleRepeatTypeIconParentColor");
            } else {
                color = ResourceUtil.getColor(mContext, "ScheduleRepeatTypeIconChildColor");
            }
            scheduleTypeIcon.setTextColor(color);
        }
    }

    /**
     * Holder for the two-schedule layout, with a type icon and a start time text for each side.
     */
    private class ScheduleComparisonViewHolder extends RecyclerView.ViewHolder {
        private QUANEFENAppIcon existingScheduleTypeIcon;
        private TextView existingStartTimeText;

        private QUANEFENAppIcon newScheduleTypeIcon;
        private TextView newStartTimeText;

        public ScheduleComparisonViewHolder(View itemView) {
            super(itemView);

            existingScheduleTypeIcon = (QUANEFENAppIcon)itemView.findViewById(R.id.icon_existing_schedule_type);
            existingStartTimeText = (TextView)itemView.findViewById(R.id.txt_existing_start_time);
            newScheduleTypeIcon = (QUANEFENAppIcon)itemView.findViewById(R.id.icon_new_schedule_type);
            newStartTimeText = (TextView)itemView.findViewById(R.id.txt_new_start_time);
        }
    }
}

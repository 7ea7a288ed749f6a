/*
 * Groups a list of schedules into one labelled group per day for a sectioned list. The constructor
 * passes the schedules to addSchedules, which files each one under the day key that
 * DateUtil.getStartOfDayTime derives from its startTime. It then builds one ScheduleListGroupItem
 * per key. Because the map is a LinkedHashMap, groups appear in the order their first schedule
 * appears in the input, not sorted by date.
 */
package com.quanefen.sight.model;

import android.content.Context;

import com.quanefen.sight.common.util.DateUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.ScheduleListDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScheduleListModel {
    public final List<ScheduleListDto.Schedule> schedules;
    public final Context context;

    /**
     * Key is the day key; value is that day's schedules in input order.
     */
    private Map<Long, List<ScheduleListDto.Schedule>> dateSchedulesMap;
    public List<ScheduleListGroupItem> scheduleListGroups;

    public ScheduleListModel(Context context, List<ScheduleListDto.Schedule> schedules) {
        this.context = context;
        this.schedules =  schedules;
        this.dateSchedulesMap = new LinkedHashMap<>();
        this.scheduleListGroups = new ArrayList<>();
        addSchedules(schedules);
    }

    private void addSchedules(List<ScheduleListDto.Schedule> schedules) {
        for (ScheduleListDto.Schedule schedule : schedules) {
            putScheduleInMap(schedule);
        }

        // The group list is rebuilt from the whole map, so it always matches the map's current
        // contents.
        scheduleListGroups.clear();
        for (Map.Entry<Long, List<ScheduleListDto.Schedule>> scheduleListItem : dateSchedulesMap.entrySet()) {
            scheduleListGroups.add(new ScheduleListGroupItem(
                    getDisplayDate(scheduleListItem.getKey()),
                    scheduleListItem.getValue()));
        }
    }

    private void putScheduleInMap(ScheduleListDto.Schedule schedule) {
        Long scheduleTime = DateUtil.getStartOfDayTime(schedule.startTime);

        if (dateSchedulesMap.containsKey(scheduleTime)) {
            dateSchedulesMap.get(scheduleTime).add(schedule);
        } else {
            // Wrapped in an ArrayList because the singleton set is immutable, and later schedules
            // of the same day are added to this list.
            dateSchedulesMap.put(scheduleTime, new ArrayList<>(Collections.singleton(schedule)));
        }
    }

    // Dates outside the current year use a format that includes the year
    private String getDisplayDate(long startTime) {
        Calendar calendar = Calendar.getInstance();
        // Both years come from a Calendar in the default time zone, so a day key from the previous
        // year selects the not_this_year format.
        int currentYear = calendar.get(Calendar.YEAR);

        calendar.setTimeInMillis(startTime);
        int startTimeYear = calendar.get(Calendar.YEAR);

        String formatKey = "format_schedule_list_date";
        if (startTimeYear != currentYear) {
            formatKey = "format_schedule_list_date_not_this_year";
        }

        return ResourceUtil.getString(
                this.context,
                formatKey,
                null,
                Collections.singletonList(startTime));
    }

    public static class ScheduleListGroupItem implements Serializable {
        public final String dateLabel;
        public final List<ScheduleListDto.Schedule> schedules;
        public ScheduleListGroupItem(String dateLabel, List<ScheduleListDto.Schedule> schedules) {
            this.dateLabel = dateLabel;
            this.schedules = schedules;
        }
    }
}

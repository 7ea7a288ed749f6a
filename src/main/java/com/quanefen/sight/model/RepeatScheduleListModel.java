package com.quanefen.sight.model;

import com.quanefen.sight.dto.ScheduleDto;

import java.util.ArrayList;
import java.util.List;

public class RepeatScheduleListModel {

    public List<ScheduleDto.RepeatSchedule> repeatSchedules;
    public List<ScheduleDto.RepeatSchedule> newRepeatSchedules;
    public List<RepeatScheduleItem> repeatScheduleItems = new ArrayList<RepeatScheduleItem>();

    public RepeatScheduleListModel(List<ScheduleDto.RepeatSchedule> schedules) {
        repeatSchedules = schedules;
    }

    public void addNewRepeatSchedules(List<ScheduleDto.RepeatSchedule> newSchedules) {
        newRepeatSchedules = newSchedules;

        int oldSchedulesLength = repeatSchedules.size();
        int newSchedulesLength = newSchedules.size();
        int maxLength = oldSchedulesLength > newSchedulesLength ? oldSchedulesLength : newSchedulesLength;

        for (int i = 0; i < maxLength; i++) {
            if (i < oldSchedulesLength && i < newSchedulesLength) {
                for (int j = 0; j < oldSchedulesLength; j++) {
                    if (newSchedules.get(i).sid.equals(repeatSchedules.get(j).sid)) {
                        repeatScheduleItems.add(new RepeatScheduleItem(
                                repeatSchedules.get(j),
                                newSchedules.get(i)));
                        break;
                    }
                }
            } else if (i >= oldSchedulesLength) {
                repeatScheduleItems.add(new RepeatScheduleItem(
                        null,
                        newSchedules.get(i)));
            } else if (i >= newSchedulesLength) {
                repeatScheduleItems.add(new RepeatScheduleItem(
                        repeatSchedules.get(i),
                        null));
            }
        }
    }

    public static class RepeatScheduleItem {
        public ScheduleDto.RepeatSchedule schedule;
        public ScheduleDto.RepeatSchedule newSchedule;

        public RepeatScheduleItem(ScheduleDto.RepeatSchedule schedule, ScheduleDto.RepeatSchedule newSchedule) {
            this.schedule = schedule;
            this.newSchedule = newSchedule;
        }
    }
}

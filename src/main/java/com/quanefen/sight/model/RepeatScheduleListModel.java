/*
 * Builds a comparison list between a stored set of repeat schedules and a new set, matched by sid.
 * The constructor only stores the old list. addNewRepeatSchedules must be called afterwards; it
 * appends pairs of old and new schedule, with null on the side that has no counterpart.
 */
package com.quanefen.sight.model;

import com.quanefen.sight.dto.ScheduleDto;

import java.util.ArrayList;
import java.util.List;

public class RepeatScheduleListModel {

    public List<ScheduleDto.RepeatSchedule> repeatSchedules;
    public List<ScheduleDto.RepeatSchedule> newRepeatSchedules;
    /**
     * Never cleared, so each call to addNewRepeatSchedules appends to what earlier calls produced.
     */
    public List<RepeatScheduleItem> repeatScheduleItems = new ArrayList<RepeatScheduleItem>();

    public RepeatScheduleListModel(List<ScheduleDto.RepeatSchedule> schedules) {
        repeatSchedules = schedules;
    }

    public void addNewRepeatSchedules(List<ScheduleDto.RepeatSchedule> newSchedules) {
        newRepeatSchedules = newSchedules;

        // Both lists are walked by one shared index, so new entries and unmatched old entries are
        // interleaved: old [A,B] and new [B,C] give (B,B), (A,null), (null,C).
        int oldSchedulesLength = repeatSchedules.size();
        int newSchedulesLength = newSchedules.size();
        int maxLength = oldSchedulesLength > newSchedulesLength ? oldSchedulesLength : newSchedulesLength;

        for (int i = 0; i < maxLength; i++) {
            if (i < newSchedulesLength) {
                ScheduleDto.RepeatSchedule matched = null;
                for (int j = 0; j < oldSchedulesLength; j++) {
                    if (newSchedules.get(i).sid.equals(repeatSchedules.get(j).sid)) {
                        matched = repeatSchedules.get(j);
                        break;
                    }
                }
                // matched stays null when the new schedule's sid is not in the old list, which
                // marks it as added.
                repeatScheduleItems.add(new RepeatScheduleItem(
                        matched,
                        newSchedules.get(i)));
            }
            if (i < oldSchedulesLength) {
                boolean found = false;
                for (int j = 0; j < newSchedulesLength; j++) {
                    if (newSchedules.get(j).sid.equals(repeatSchedules.get(i).sid)) {
                        found = true;
                        break;
                    }
                }
                // An old schedule whose sid is in the new list was already paired at that new
                // entry's index, so only old schedules missing from the new list are added here.
                if (!found) {
                    repeatScheduleItems.add(new RepeatScheduleItem(
                            repeatSchedules.get(i),
                            null));
                }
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

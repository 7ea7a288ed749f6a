/*
 * Pairs existing repeat schedules with new ones by sid into ComparisionGroupItem entries.
 * setRepeatScheduleGroupItems rebuilds the list from scratch. Every new schedule comes first, in
 * its own order, with its old match or null, and the unmatched old schedules follow with a null
 * new side.
 */
package com.quanefen.sight.model;

import com.quanefen.sight.dto.ScheduleDto;

import java.util.ArrayList;
import java.util.List;

public class RepeatScheduleModel {

    public List<ComparisionGroupItem> comparisionGroupItems = new ArrayList<>();

    public RepeatScheduleModel() {

    }

    public RepeatScheduleModel(List<ScheduleDto.RepeatSchedule> oldRepeatSchedules,
                               List<ScheduleDto.RepeatSchedule> newRepeatSchedules) {
        setRepeatScheduleGroupItems(oldRepeatSchedules, newRepeatSchedules);
    }

    public void setRepeatScheduleGroupItems(List<ScheduleDto.RepeatSchedule> oldRepeatSchedules,
                                            List<ScheduleDto.RepeatSchedule> newRepeatSchedules) {
        comparisionGroupItems.clear();

        // Example: old [A,B] and new [B,C] give (B,B), (null,C), (A,null).
        for (int i = 0; i < newRepeatSchedules.size(); i++) {
            ScheduleDto.RepeatSchedule sameRepeatSchedule = null;
            for (ScheduleDto.RepeatSchedule item : oldRepeatSchedules) {
                if (newRepeatSchedules.get(i).sid.equals(item.sid)) {
                    sameRepeatSchedule = item;
                    break;
                }
            }

            if (sameRepeatSchedule != null) {
                // Removes the match from the caller's old list, so the list passed in is changed
                // and what remains afterwards is exactly the unmatched old schedules.
                oldRepeatSchedules.remove(sameRepeatSchedule);
            }

            comparisionGroupItems.add(new ComparisionGroupItem(
                    sameRepeatSchedule,
                    newRepeatSchedules.get(i)));
        }

        if (!oldRepeatSchedules.isEmpty()) {
            for (ScheduleDto.RepeatSchedule item : oldRepeatSchedules) {
                comparisionGroupItems.add(new ComparisionGroupItem(item, null));
            }
        }
    }

    public static class ComparisionGroupItem {
        public ScheduleDto.RepeatSchedule existingSchedule;
        public ScheduleDto.RepeatSchedule newSchedule;

        /**
         * Private, so entries are only created by this model.
         */
        private ComparisionGroupItem(ScheduleDto.RepeatSchedule existingSchedule,
                                     ScheduleDto.RepeatSchedule newSchedule) {
            this.existingSchedule = existingSchedule;
            this.newSchedule = newSchedule;
        }
    }
}

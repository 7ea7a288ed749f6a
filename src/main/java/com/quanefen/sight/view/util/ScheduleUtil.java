/*
 * Turns schedule times and repeat rules into display text, and expands a repeat rule into the
 * concrete occurrences of a schedule. buildRepeatSchedules picks the daily, weekly or monthly
 * start-time generator by the rule's cycle. It then pairs each generated start with an existing
 * occurrence, so that occurrence's sid, closed and canceled flags and join info carry over. The
 * text builders read localized formats through ResourceUtil. The alarm helpers convert between a
 * start time and an alarm time using the minute offset stored in DataStorage for an alarm key.
 */
package com.quanefen.sight.view.util;

import android.content.Context;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.common.util.DateUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.ScheduleDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ScheduleUtil {

    public static String buildTimeText(Context context, Long startTime, Long endTime) {
        String timeText;
        // Only the year is read from the current time, so the not-this-year format is chosen
        // whenever the start falls in a different calendar year in the device's default zone.
        Calendar calendar = Calendar.getInstance();
        int thisYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(startTime);

        String formatKey = (calendar.get(Calendar.YEAR) != thisYear) ?
                "format_schedule_detail_period_date_not_this_year" : "format_schedule_detail_period_date";

        // The period format gets three arguments: the start date, the start time and the end time;
        // when start and end are equal, the third is an empty string so a single point in time is
        // shown.
        timeText = ResourceUtil.getString(context, "format_schedule_detail_period",
                Arrays.asList(ResourceUtil.getString(context, formatKey, null, Collections.singletonList(startTime)),
                        ResourceUtil.getString(context, "format_schedule_detail_period_time", null, Collections.singletonList(startTime)),
                        (startTime.equals(endTime) ? "" : ResourceUtil.getString(context, "format_schedule_detail_period_time", null, Collections.singletonList(endTime)))));

        return timeText;
    }

    public static long calcAlarmFireAt(long startTime, int alarmKey) {
        int minute = DataStorage.getInstance().getScheduleAlarm(alarmKey).minutes;
        // Subtracts the alarm's lead time from the start, e.g. a start of 10:00 with 15 minutes
        // gives 09:45 (900000 ms earlier); a negative minute count is returned itself, so the
        // result is negative rather than a timestamp.
        return minute < 0 ? minute : startTime - TimeUnit.MINUTES.toMillis(minute);
    }

    public static long calcStartTime(long alarmFireAt, int alarmKey) {
        int minute = DataStorage.getInstance().getScheduleAlarm(alarmKey).minutes;
        // Reverses calcAlarmFireAt by adding the lead time back; with a negative minute count the
        // alarm time is returned unchanged as the start.
        return minute < 0 ? alarmFireAt : alarmFireAt + TimeUnit.MINUTES.toMillis(minute);
    }

    public static String buildRepeatRuleText(Context context, long startTime, ScheduleDto.RepeatRule repeatRule) {
        String ruleText = null;
        TimeZone timeZone = TimeZone.getTimeZone(repeatRule.timezone);

        // A loop of 1 or less, or a cycle other than 1, 2 or 3, yields null, meaning no repeat
        // text.
        if (repeatRule.loop > 1) {
            switch (repeatRule.cycle) {
                case 1:
                    ruleText = ResourceUtil.getString(context, "select_schedule_repeat_daily", null);
                    break;
                case 2:
                    ruleText = buildRepeatWeeklyRuleText(context, startTime, repeatRule.week, timeZone);
                    break;
                case 3:
                    ruleText = buildRepeatMonthlyRuleText(context, startTime, repeatRule.month, timeZone);
                    break;
            }
        }
        return ruleText;
    }

    public static String buildRepeatWeeklyRuleText(Context context, long startTime, List<Integer> repeatWeek, TimeZone timezone) {
        String ruleText = "";

        // Sorts the caller's list in place, so the rule's week list is reordered as a side effect.
        Collections.sort(repeatWeek);

        for (int i = 0; i < repeatWeek.size(); i++) {
            // Each index is mapped through DateUtil.DAYS_OF_WEEK to a weekday and turned into a
            // timestamp by DateUtil.getWeekDayTime for the weekly format; a split string goes
            // between entries but not after the last.
            ruleText += ResourceUtil.getString(context, "select_schedule_repeat_weekly_format", null,
                    Collections.singletonList(DateUtil.getWeekDayTime(startTime, DateUtil.DAYS_OF_WEEK[repeatWeek.get(i)], timezone)), timezone);
            if (i < repeatWeek.size() - 1) ruleText += ResourceUtil.getString(context, "select_schedule_repeat_week_split", null);
        }

        // The weekly label comes first, followed by a space; an empty week list leaves only the
        // label and a trailing space.
        ruleText = String.format("%s %s", ResourceUtil.getString(context, "select_schedule_repeat_weekly", null), ruleText);

        return ruleText;
    }

    public static String buildRepeatMonthlyRuleText(Context context, long startTime, int repeatMonth, TimeZone timezone) {
        String ruleText = "";

        List<Long> timeList = new ArrayList<Long>();
        timeList.add(startTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(timezone);
        calendar.setTimeInMillis(startTime);

        // repeatMonth selects by day of month (1), by nth weekday (2), last day (3) or last
        // weekday (4); any other value returns the empty string.
        switch (repeatMonth) {
            case 1:
                ruleText = ResourceUtil.getString(context, "select_schedule_repeat_monthly_choice_day",
                        Collections.singletonList(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))),
                        timeList, timezone);
                break;
            case 2:
                // DAY_OF_WEEK_IN_MONTH counts seven-day blocks from the 1st, so a start on the
                // 15th gives 3 (days 15 to 21 form the third block); a value of 1 uses its own
                // first-week wording.
                int week = calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
                String resourceKey = (week == 1) ?
                        "select_schedule_repeat_monthly_first_week" : "select_schedule_repeat_monthly_choice_week";
                ruleText = ResourceUtil.getString(context, resourceKey, Collections.singletonList(String.valueOf(week)), timeList, timezone);
                break;
            case 3:
                ruleText = ResourceUtil.getString(context, "select_schedule_repeat_monthly_last_day", null);
                break;
            case 4:
                ruleText = ResourceUtil.getString(context, "select_schedule_repeat_monthly_last_week", null,
                        Collections.singletonList(startTime), timezone);
                break;
        }

        return ruleText;
    }

    public static List<Long> getDailySchedulesStartTime(long parentStartTIme, int loop, TimeZone timeZone) {
        List<Long> startTimeList= new ArrayList<Long>();
        startTimeList.add(parentStartTIme);
        // Each day is derived from the previous entry, so loop 3 from a Monday gives Monday,
        // Tuesday and Wednesday; a loop of 1 or less returns only the parent start.
        for (int i = 1; i < loop; i++) {
            startTimeList.add(DateUtil.getNextDayTime(startTimeList.get(i - 1), timeZone));
        }
        return startTimeList;
    }

    public static List<Long> getWeeklySchedulesStartTime(long parentStartTIme, int loop, List<Integer> repeatWeek, TimeZone timeZone) {
        List<Long> startTimeList= new ArrayList<Long>();
        startTimeList.add(parentStartTIme);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(timeZone);
        calendar.setTimeInMillis(parentStartTIme);

        // Rotates repeatWeek in place so the entry whose DAYS_OF_WEEK value is the parent's
        // weekday comes first: with week [1, 3, 5] and the parent on index 3, indexOf gives 1, the
        // list is rotated by 2 and becomes [3, 5, 1].
        Collections.rotate(repeatWeek, repeatWeek.size() -  repeatWeek.indexOf(Arrays.asList(DateUtil.DAYS_OF_WEEK).indexOf(calendar.get(Calendar.DAY_OF_WEEK))));
        // The parent already fills the first weekday, so generation starts at the next entry, or
        // reuses the only entry for a one-day week.
        int index = (repeatWeek.size() > 1) ? 1 : 0;
        while (startTimeList.size() < loop) {
            // Each occurrence is the next matching weekday after the previous one, and index wraps
            // to 0 after the last entry so the week pattern repeats.
            startTimeList.add(DateUtil.getNextWeekDayTime(startTimeList.get(startTimeList.size() - 1), DateUtil.DAYS_OF_WEEK[repeatWeek.get(index)], timeZone));
            index = (index == repeatWeek.size() - 1) ? 0 : index + 1;
        }

        return startTimeList;
    }

    public static List<Long> getMonthlySchedulesStartTime(long parentStartTime, int loop, int repeatMonth, TimeZone timeZone) {
        List<Long> startTimeList= new ArrayList<Long>();
        startTimeList.add(parentStartTime);

        // Each month is computed from the parent start with offset i rather than from the previous
        // result, so every result depends only on the parent and the offset.
        for (int i = 1; i < loop; i++) {
            long startTime = -1;
            switch (repeatMonth) {
                case 1: startTime = DateUtil.getNextMonthDayTime(parentStartTime, i, timeZone);
                    break;
                case 2: startTime = DateUtil.getNextMonthWeekDayTime(parentStartTime, i, timeZone);
                    break;
                case 3: startTime = DateUtil.getNextMonthLastDayTime(parentStartTime, i, timeZone);
                    break;
                case 4: startTime = DateUtil.getNextMonthLastWeekDayTime(parentStartTime, i, timeZone);
                    break;
            }
            // -1 marks a month that gives no date for this rule; it is left out and loop is raised
            // by one so another month is tried and the list can still reach the requested count.
            if (startTime != -1) {
                startTimeList.add(startTime);
            } else {
                loop = loop + 1;
            }
        }

        return startTimeList;
    }

    /**
     * @param oldSchedules: 既存の繰り返し要素
     * @param parentStartTime: 開始時刻(タイムスタンプ)
     * @param parentEndTime: 終了時刻(タイムスタンプ)
     * @param repeatRule: 繰り返しルール
     * @return 新しい繰り返しスケジュール(既存の繰り返し要素があればそれを流用する)
     */
    public static List<ScheduleDto.RepeatSchedule> buildRepeatSchedules(List<ScheduleDto.RepeatSchedule> oldSchedules,
                                                                            long parentStartTime,
                                                                            long parentEndTime,
                                                                            ScheduleDto.RepeatRule repeatRule) {
        TimeZone timeZone = TimeZone.getTimeZone(repeatRule.timezone);
        List<ScheduleDto.RepeatSchedule> schedules = new ArrayList<ScheduleDto.RepeatSchedule>();
        List<Long> startTimeList= new ArrayList<Long>();

        // Cycle 0 falls through to the daily generator; a cycle outside 0 to 3 leaves
        // startTimeList empty, so no occurrences are returned.
        switch (repeatRule.cycle) {
            case 0: //繰り返しなし
            case 1: startTimeList = getDailySchedulesStartTime(parentStartTime, repeatRule.loop, timeZone);
                break;
            case 2: startTimeList = getWeeklySchedulesStartTime(parentStartTime, repeatRule.loop, repeatRule.week, timeZone);
                break;
            case 3: startTimeList = getMonthlySchedulesStartTime(parentStartTime, repeatRule.loop, repeatRule.month, timeZone);
        }

        // Matched old occurrences are removed from this copy so none is reused twice, while the
        // caller's list is left as it was.
        List<ScheduleDto.RepeatSchedule> oldSchedulesCopy = new ArrayList<ScheduleDto.RepeatSchedule>(oldSchedules);
        for (int i = 0; i < startTimeList.size(); i++) {
            String sid = null;
            Boolean closed = null;
            Boolean canceled = null;
            ScheduleDto.JoinInfo joinInfo = null;

            Iterator itr = oldSchedulesCopy.iterator();
            while (itr.hasNext()) {
                ScheduleDto.RepeatSchedule oldSchedule = (ScheduleDto.RepeatSchedule) itr.next();
                // The first new occurrence takes the first remaining old one whatever its time, so
                // the parent keeps its sid even if its start changed; later ones only reuse an old
                // occurrence with exactly the same start time.
                if (i == 0 || startTimeList.get(i).equals(oldSchedule.startTime)) {
                    sid = oldSchedule.sid;
                    closed = oldSchedule.closed;
                    canceled = oldSchedule.canceled;
                    joinInfo = oldSchedule.joinInfo;
                    // Removing from the list during iteration is followed at once by break, so the
                    // iterator is not advanced afterwards.
                    oldSchedulesCopy.remove(oldSchedule);
                    break;
                }
            }
            // Each occurrence keeps the parent's duration, e.g. 10:00 to 11:00 adds 3600000 ms to
            // every start; unmatched ones get an empty sid and a JoinInfo(0, "", "").
            ScheduleDto.RepeatSchedule repeatSchedule = new ScheduleDto.RepeatSchedule(
                    ((sid == null) ? "" : sid),
                startTimeList.get(i),
                    startTimeList.get(i) + (parentEndTime - parentStartTime),
                    closed,
                    canceled,
                    joinInfo != null ? joinInfo : new ScheduleDto.JoinInfo(0, "", "")
            );
            schedules.add(repeatSchedule);
        }
        // Old occurrences whose start matched nothing hand their sid, flags and join info to the
        // earliest-listed new occurrences still without a sid, one each; any left once those run
        // out are dropped.
        for (ScheduleDto.RepeatSchedule oldSchedule: oldSchedulesCopy) {
            for (ScheduleDto.RepeatSchedule schedule: schedules) {
                if (schedule.sid.isEmpty()) {
                    schedule.sid = oldSchedule.sid;
                    schedule.closed = oldSchedule.closed;
                    schedule.canceled = oldSchedule.canceled;
                    schedule.joinInfo = oldSchedule.joinInfo;
                    break;
                }
            }
        }

        // Returns the occurrences in ascending start time order, comparing the Long start times.
        Collections.sort(schedules, new Comparator<ScheduleDto.RepeatSchedule>() {
            @Override public int compare(ScheduleDto.RepeatSchedule repeatSchedule1, ScheduleDto.RepeatSchedule repeatSchedule2) {
                return repeatSchedule1.startTime.compareTo(repeatSchedule2.startTime);
            }
        });

        return schedules;
    }
}

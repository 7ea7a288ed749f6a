package com.quanefen.sight.common.util;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 日時処理共通クラス
 */
public class DateUtil {
    // 曜日（インデックスは繰り返しルールの曜日番号 0:日曜 〜 6:土曜）
    public static final Integer[] DAYS_OF_WEEK = {
            Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY
    };

    private static Calendar getCalendar(long time, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(time);
        return calendar;
    }

    private static Calendar getCalendar(long time) {
        return getCalendar(time, TimeZone.getDefault());
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * 指定日時の日の開始時刻
     */
    public static long getStartOfDayTime(long time) {
        Calendar calendar = getCalendar(time);
        clearTime(calendar);
        return calendar.getTimeInMillis();
    }

    /**
     * 指定日の開始時刻
     *
     * @param year  年
     * @param month 月（0始まり）
     * @param date  日
     */
    public static long getStartOfDayTime(int year, int month, int date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, date);
        return calendar.getTimeInMillis();
    }

    /**
     * 指定日時の日の終了時刻
     */
    public static long getEndOfDayTime(long time) {
        Calendar calendar = getCalendar(getStartOfDayTime(time));
        calendar.add(Calendar.DATE, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /**
     * 指定日の終了時刻
     *
     * @param year  年
     * @param month 月（0始まり）
     * @param date  日
     */
    public static long getEndOfDayTime(int year, int month, int date) {
        return getEndOfDayTime(getStartOfDayTime(year, month, date));
    }

    /**
     * 指定日時の時の開始時刻
     */
    public static long getStartOfHourTime(long time) {
        Calendar calendar = getCalendar(time);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 指定月の開始時刻
     *
     * @param year  年
     * @param month 月（0始まり）
     */
    public static long getStartOfMonthTime(int year, int month) {
        return getStartOfDayTime(year, month, 1);
    }

    /**
     * 指定月の翌月の開始時刻
     *
     * @param year  年
     * @param month 月（0始まり）
     */
    public static long getStartOfNextMonthTime(int year, int month) {
        Calendar calendar = getCalendar(getStartOfMonthTime(year, month));
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * 曜日番号（DAYS_OF_WEEK のインデックス）
     */
    public static int getDayOfWeek(long time) {
        return Arrays.asList(DAYS_OF_WEEK).indexOf(getCalendar(time).get(Calendar.DAY_OF_WEEK));
    }

    /**
     * 指定日時と同じ週の指定曜日の日時
     *
     * @param dayOfWeek Calendar の曜日
     */
    public static long getWeekDayTime(long time, int dayOfWeek, TimeZone timeZone) {
        Calendar calendar = getCalendar(time, timeZone);
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        return calendar.getTimeInMillis();
    }

    /**
     * 指定日時より後の、指定曜日の同時刻
     *
     * @param dayOfWeek Calendar の曜日
     */
    public static long getNextWeekDayTime(long time, int dayOfWeek, TimeZone timeZone) {
        Calendar calendar = getCalendar(time, timeZone);
        do {
            calendar.add(Calendar.DATE, 1);
        } while (calendar.get(Calendar.DAY_OF_WEEK) != dayOfWeek);
        return calendar.getTimeInMillis();
    }

    /**
     * 翌日の同時刻
     */
    public static long getNextDayTime(long time, TimeZone timeZone) {
        Calendar calendar = getCalendar(time, timeZone);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * 指定日時のnヶ月後の月初（同時刻）
     */
    private static Calendar getNextMonth(long time, int months, TimeZone timeZone) {
        Calendar calendar = getCalendar(time, timeZone);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, months);
        return calendar;
    }

    /**
     * nヶ月後の同じ日の同時刻
     *
     * @return 日時（その月に同じ日がない場合は-1）
     */
    public static long getNextMonthDayTime(long time, int months, TimeZone timeZone) {
        int date = getCalendar(time, timeZone).get(Calendar.DAY_OF_MONTH);
        Calendar calendar = getNextMonth(time, months, timeZone);
        if (date > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return -1;
        }
        calendar.set(Calendar.DAY_OF_MONTH, date);
        return calendar.getTimeInMillis();
    }

    /**
     * nヶ月後の同じ第n曜日の同時刻
     *
     * @return 日時（その月に同じ第n曜日がない場合は-1）
     */
    public static long getNextMonthWeekDayTime(long time, int months, TimeZone timeZone) {
        Calendar base = getCalendar(time, timeZone);
        int week = base.get(Calendar.DAY_OF_WEEK_IN_MONTH);
        int dayOfWeek = base.get(Calendar.DAY_OF_WEEK);
        Calendar calendar = getNextMonth(time, months, timeZone);
        int date = 1 + (dayOfWeek - calendar.get(Calendar.DAY_OF_WEEK) + 7) % 7 + 7 * (week - 1);
        if (date > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return -1;
        }
        calendar.set(Calendar.DAY_OF_MONTH, date);
        return calendar.getTimeInMillis();
    }

    /**
     * nヶ月後の末日の同時刻
     */
    public static long getNextMonthLastDayTime(long time, int months, TimeZone timeZone) {
        Calendar calendar = getNextMonth(time, months, timeZone);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTimeInMillis();
    }

    /**
     * nヶ月後の最終の同じ曜日の同時刻
     */
    public static long getNextMonthLastWeekDayTime(long time, int months, TimeZone timeZone) {
        int dayOfWeek = getCalendar(time, timeZone).get(Calendar.DAY_OF_WEEK);
        Calendar calendar = getNextMonth(time, months, timeZone);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        while (calendar.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
            calendar.add(Calendar.DATE, -1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * 月の末日か
     */
    public static boolean isLastDayOfMonth(long time, TimeZone timeZone) {
        Calendar calendar = getCalendar(time, timeZone);
        return calendar.get(Calendar.DAY_OF_MONTH) == calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 月の最終の曜日か（1週間後が翌月）
     */
    public static boolean isLastWeekDayOfMonth(long time, TimeZone timeZone) {
        Calendar calendar = getCalendar(time, timeZone);
        return calendar.get(Calendar.DAY_OF_MONTH) + 7 > calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}

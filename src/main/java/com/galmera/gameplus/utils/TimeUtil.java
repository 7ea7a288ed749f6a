/*
 * Computes whole-day differences between epoch-millisecond times and formats times as local date
 * strings for logging.
 */
package com.galmera.gameplus.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    /**
     * @param startTime
     * @param endTime
     * @return 相差天数
     */
    public static int diffDays(long startTime, long endTime) {

        int diffDays = 0;

        // A start of zero or less counts as unset and yields 0 days.
        if (startTime <= 0) {
            return 0;
        }

        Log.i("TimeUtil", "startTime: " + getTimestamp(startTime));

        Log.i("TimeUtil", "endTime: " + getTimestamp(endTime));

        // Integer division truncates toward zero: 36 hours apart gives 1, and an end before the
        // start gives a negative count.
        diffDays = (int) ((endTime - startTime) / (1000 * 60 * 60 * 24));

        return diffDays;
    }

    public static String getTimestamp(long timestamp) {

        Date date = new Date(timestamp);

        return convertLongTimestamp(date);

    }

    public static String convertLongTimestamp(Date timestamp) {

        if (timestamp == null) return null;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        return format.format(timestamp);

    }

}

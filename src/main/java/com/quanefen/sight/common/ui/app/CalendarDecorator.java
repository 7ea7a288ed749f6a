package com.quanefen.sight.common.ui.app;

import android.content.Context;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.quanefen.sight.common.util.ResourceUtil;

import java.util.HashSet;

/**
 * カレンダー：予定のある日に印を付けるデコレーター
 */
public class CalendarDecorator implements DayViewDecorator {

    private final Context context;
    private HashSet<CalendarDay> dates = new HashSet<>();

    public CalendarDecorator(Context context) {
        this.context = context;
    }

    /**
     * 印を付ける日付を設定
     *
     * @param dates 予定のある日付
     */
    public void setDates(HashSet<CalendarDay> dates) {
        this.dates = dates;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates != null && dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(5, ResourceUtil.getColor(context, "ScheduleCalendarIconEventColor")));
    }
}

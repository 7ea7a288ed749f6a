package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.quanefen.sight.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 曜日選択：日曜日(0)から土曜日(6)までのトグルボタン
 */
public class WeekDaysToggle extends LinearLayout {

    private static final int[] TOGGLE_IDS = {
            R.id.toggle_sunday,
            R.id.toggle_monday,
            R.id.toggle_tuesday,
            R.id.toggle_wednesday,
            R.id.toggle_thursday,
            R.id.toggle_friday,
            R.id.toggle_saturday
    };

    private final ToggleButton[] toggles = new ToggleButton[TOGGLE_IDS.length];
    private OnCheckChangedListener onCheckChangedListener;

    /** setChecked()による変更中は通知しない */
    private boolean isUpdating = false;

    public WeekDaysToggle(Context context) {
        super(context);
        setup();
    }

    public WeekDaysToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public WeekDaysToggle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        LayoutInflater.from(getContext()).inflate(R.layout.week_days_toggle, this);

        String[] weekdays = new DateFormatSymbols(getResources().getConfiguration().locale).getShortWeekdays();

        for (int i = 0; i < TOGGLE_IDS.length; i++) {
            final ToggleButton toggle = (ToggleButton) findViewById(TOGGLE_IDS[i]);
            // DateFormatSymbolsの曜日はCalendar.SUNDAY(1)から
            String label = weekdays[Calendar.SUNDAY + i];
            toggle.setText(label);
            toggle.setTextOn(label);
            toggle.setTextOff(label);
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isUpdating && onCheckChangedListener != null) {
                        onCheckChangedListener.OnCheckChanged(WeekDaysToggle.this, toggle, isChecked);
                    }
                }
            });
            toggles[i] = toggle;
        }
    }

    public void setOnCheckChangedListener(OnCheckChangedListener onCheckChangedListener) {
        this.onCheckChangedListener = onCheckChangedListener;
    }

    /**
     * 曜日のトグルの有効／無効を設定
     *
     * @param dayOfWeek 曜日(0:日曜日 - 6:土曜日)
     * @param enabled   有効にする場合はtrue
     */
    public void setEnable(int dayOfWeek, boolean enabled) {
        toggles[dayOfWeek].setEnabled(enabled);
    }

    /**
     * 選択中の曜日を設定
     *
     * @param daysOfWeek 曜日(0:日曜日 - 6:土曜日)のリスト
     */
    public void setChecked(List<Integer> daysOfWeek) {
        isUpdating = true;
        for (int i = 0; i < toggles.length; i++) {
            toggles[i].setChecked(daysOfWeek != null && daysOfWeek.contains(i));
        }
        isUpdating = false;
    }

    /**
     * 選択中の曜日を取得
     *
     * @return 曜日(0:日曜日 - 6:土曜日)のリスト
     */
    public List<Integer> getChecked() {
        List<Integer> daysOfWeek = new ArrayList<>();
        for (int i = 0; i < toggles.length; i++) {
            if (toggles[i].isChecked()) {
                daysOfWeek.add(i);
            }
        }
        return daysOfWeek;
    }

    public interface OnCheckChangedListener {
        void OnCheckChanged(WeekDaysToggle weekDaysToggle, ToggleButton toggleButton, boolean isChecked);
    }
}

package com.quanefen.sight.common.ui.app;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.quanefen.sight.R;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    public static final String TIME_PICKER = "timePicker";
    public              int    hour        ;
    public              int    minute      ;

    private OnTimeSetListener listener;

    public static final TimePickerFragment newInstance(
            Calendar calendar, OnTimeSetListener listener) {

        TimePickerFragment fragment = new TimePickerFragment();

        fragment.listener = listener;
        fragment.hour   = calendar.get(Calendar.HOUR_OF_DAY);
        fragment.minute = calendar.get(Calendar.MINUTE);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(getActivity(), R.style.App_DialogPicker, this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (view.isShown()) {
            this.hour   = hourOfDay;
            this.minute = minute;

            if (listener != null) {
                listener.onTimeSet(view, hourOfDay, minute);
            }
        }
    }

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute);
    }
}

/*
 * Shows a date picker dialog preset to a given calendar date, and keeps the current and the
 * previously chosen year, month and day on the fragment. newInstance fills the fields and
 * onCreateDialog builds the dialog from them. On a date choice, onDateSet moves the current values
 * into the prev fields, stores the new date and forwards it to the listener.
 */
package com.quanefen.sight.common.ui.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.quanefen.sight.R;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public static final String DATE_PICKER  = "datePicker";
    public              int    year         ;
    public              int    month        ;
    public              int    day          ;
    /**
     * The prev fields stay 0 until a first date is accepted; month follows Calendar, so it is
     * zero-based, e.g. 0 for January.
     */
    public              int    prevYear     = 0;
    public              int    prevMonth    = 0;
    public              int    prevDay      = 0;

    private OnDateSetListener listener;

    public static final DatePickerFragment newInstance(
            Calendar calendar, OnDateSetListener listener) {

        DatePickerFragment fragment = new DatePickerFragment();

        fragment.listener = listener;
        fragment.year  = calendar.get(Calendar.YEAR);
        fragment.month = calendar.get(Calendar.MONTH);
        fragment.day   = calendar.get(Calendar.DAY_OF_MONTH);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(getActivity(), R.style.App_DialogPicker, this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Only a picker that is on screen updates the fields and notifies the listener; other
        // calls are dropped, and a null listener means only the fields change.
        if (view.isShown()) {
            prevYear  = this.year;
            prevMonth = this.month;
            prevDay   = this.day;
            this.year  = year;
            this.month = month;
            this.day   = day;

            if (listener != null) {
                listener.onDateSet(view, year, month, day);
            }
        }
    }

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int month, int day);
    }
}

/*
 * Shows a DatePickerDialog that opens on the day timeMillis falls on in the device's zone.
 * newInstance keeps the time and the listener in plain fields, and onCreateDialog reads them when
 * the dialog is built.
 */
package com.belrolin.util.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker opened at the given time, reporting to the given listener.
 */
public class DatePickerFragment extends DialogFragment {

    private long timeMillis;
    private DatePickerDialog.OnDateSetListener listener;

    public static DatePickerFragment newInstance(long timeMillis, DatePickerDialog.OnDateSetListener listener) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.timeMillis = timeMillis;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // Calendar.MONTH counts from 0, as the picker expects, so the listener gets a 0-based
        // month that DateTimeUtil.getRequestDate takes as it is.
        return new DatePickerDialog(getActivity(), listener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
}

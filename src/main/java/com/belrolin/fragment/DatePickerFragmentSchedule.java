/*
 * Dialog for picking a month and a year, which it hands to a TimeSelected callback when the set
 * button is pressed. setData must supply the callback before that button is pressed. init binds
 * two NumberPickers, gives them ranges, labels and listeners, and recolours their dividers; the
 * listeners copy each change into monthSelected and yearSelected. With no scrolling, the result is
 * month 0 of the current year.
 */
package com.belrolin.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.belrolin.R;
import com.belrolin.callback.TimeSelected;

import java.lang.reflect.Field;
import java.util.Calendar;

@SuppressLint("ValidFragment")
public class DatePickerFragmentSchedule extends DialogFragment implements View.OnClickListener {
    private TimeSelected timeSelected;
    private NumberPicker monthPicker, yearPicker;
    private int yearSelected = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Zero-based month, 0 for January to 11 for December, matching the month picker's values.
     */
    private int monthSelected = 0;

    public void setData(TimeSelected timeSelect) {
        this.timeSelected = timeSelect;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, which is
        // why it happens while the view is created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_date_picker_schedule, container, false);
    }

    @Override
    public void onViewCreated(View parentView, @Nullable Bundle savedInstanceState) {
        init(parentView);
    }

    @TargetApi(21)
    private void init(View parentView) {
        monthPicker = parentView.findViewById(R.id.number_picker_min);
        yearPicker = parentView.findViewById(R.id.number_picker_ampm);

        parentView.findViewById(R.id.btnSetDate).setOnClickListener(this);
        parentView.findViewById(R.id.btnCancelDate).setOnClickListener(this);

        monthPicker.setNestedScrollingEnabled(false);
        yearPicker.setNestedScrollingEnabled(false);

        setUpMonthYearPickers();

        setDividerColor(monthPicker, R.color.drawer_background);
        setDividerColor(yearPicker, R.color.drawer_background);

        // Matches the fields to what the pickers first show: setMinValue raises the year picker's
        // value to the current year, and the month picker starts at 0.
        yearSelected = Calendar.getInstance().get(Calendar.YEAR);
        monthSelected = 0;
    }

    private void setUpMonthYearPickers() {
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setWrapSelectorWheel(true);
        // The 12 labels replace the numbers 0 to 11; their count must equal max minus min plus
        // one.
        monthPicker.setDisplayedValues(new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sept", "Oct", "Nov", "Dec" });

        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                monthSelected = newVal;
            }
        });

        yearPicker.setMinValue(Calendar.getInstance().get(Calendar.YEAR));
        // Years run from the current year to 3000, and with wrapping on, scrolling past 3000
        // returns to the current year.
        yearPicker.setMaxValue(3000);
        yearPicker.setWrapSelectorWheel(true);

        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                yearSelected = newVal;
            }
        });
    }

    // Replaces the picker's private selection divider drawable via reflection
    private void setDividerColor(NumberPicker picker, int color) {
        // If no field named mSelectionDivider exists, the loop ends without a match and the
        // default divider stays; any failure while setting it is only printed.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if ("mSelectionDivider".equals(pf.getName())) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(picker.getContext(), color));
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException | IllegalAccessException | Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancelDate:
                dismiss();
                break;

            case R.id.btnSetDate:
                // The month goes out zero-based, so choosing Mar 2030 calls timeItemSelected(2,
                // 2030).
                timeSelected.timeItemSelected(monthSelected, yearSelected);
                dismiss();
                break;

            default:
                break;
        }
    }
}

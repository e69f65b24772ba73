/*
 * Handles a tap on a month cell by reading the Date stored in the cell's tag and writing its year
 * and month into the picker's adapter. It then marks a selection as made, redraws the grid and
 * updates the start date label.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize;

import android.view.View;

import java.util.Calendar;
import java.util.Date;

public final class MonthClickListener implements View.OnClickListener {
    public final MonthSizeStartDatePicker.MonthAdapter adapter;

    public MonthClickListener(MonthSizeStartDatePicker.MonthAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        // Only activated cells react; onBindViewHolder activates a cell only when its month is not
        // before the server's current month, so past months ignore taps.
        if (adapter.monthClickListener != null && v.isActivated()) {
            PickerMonthListener pml = (PickerMonthListener) adapter.monthClickListener;
            Date date = (Date) v.getTag();

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);

            pml.picker.adapter.displayYear = year;
            pml.picker.adapter.pickerCalendar.set(Calendar.YEAR, year);
            pml.picker.adapter.displayMonth = month;
            pml.picker.adapter.pickerCalendar.set(Calendar.MONTH, month);
            pml.picker.adapter.selectionMade = true;
            pml.picker.adapter.notifyDataSetChanged();

            pml.picker.setStartDateLabel(date);
        }
    }
}

/*
 * Holds the picker so MonthClickListener can reach its adapter and start date label when a month
 * cell is tapped.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize;

public final class PickerMonthListener implements MonthSizeStartDatePicker.OnMonthClickListener {
    public final MonthSizeStartDatePicker picker;

    public PickerMonthListener(MonthSizeStartDatePicker picker) {
        this.picker = picker;
    }

}

/*
 * Forwards a click on the picker's done button to the picker's OnDoneClickListener; when none has
 * been set through setOnDoneClickListener, the click does nothing.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize;

import android.view.View;

public final class DoneClickListener implements View.OnClickListener {
    public final MonthSizeStartDatePicker picker;

    public DoneClickListener(MonthSizeStartDatePicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onClick(View v) {
        MonthSizeStartDatePicker.OnDoneClickListener listener = picker.doneListener;
        if (listener != null) {
            listener.onDone();
        }
    }
}

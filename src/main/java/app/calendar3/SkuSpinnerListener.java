/*
 * Spinner listener for the calendar size choice that updates the activity's selected SKU and month
 * count and then requests holidays again. skus must be the list that built the spinner's entries,
 * in the same order, because the selected position is used to index it.
 */
package app.calendar3;

import android.view.View;
import android.widget.AdapterView;

import com.zalrolix.calendar.workflow.pages.calendarsize.CALMyCalendarActivity;

import app.calendar.CalendarSku;

import java.util.List;

public final class SkuSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final CALMyCalendarActivity activity;
    public final List skus;

    public SkuSpinnerListener(CALMyCalendarActivity cALMyCalendarActivity, List list) {
        activity = cALMyCalendarActivity;
        skus = list;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // Picking an entry with the month count already in use does nothing, for example
        // reselecting 12 months while monthOffset is 12.
        if (activity.monthOffset != ((CalendarSku)skus.get(i)).monthCount) {
            activity.selectedSlot = (CalendarSku)skus.get(i);
            activity.monthOffset = activity.selectedSlot.monthCount;
            activity.requestHolidays();
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}

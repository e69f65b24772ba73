/*
 * A single click handler serves two views on the calendar size screen, and the action code given
 * at construction picks what a click does.
 */
package app.calendar3;

import android.view.View;

import app.log.AnalyticsEvents;

import com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivity;

public final class CalendarSizeClickListener implements View.OnClickListener {
    public final int action;

    public CalendarSizeClickListener(CALCalendarSizeActivity cALCalendarSizeActivity, int i) {
        this.action = i;
        activity = cALCalendarSizeActivity;
    }

    public final CALCalendarSizeActivity activity;

    @Override
    public final void onClick(View view) {
        // Action 0 sends the call-to-action analytics event and moves the workflow forward through
        // the view model. Any other value acts like the back button, so action 1 calls
        // onBackPressed.
        switch (action) {
            case 0:
                AnalyticsEvents.sendAmplitudeEvent("Calendars.PDP.CTA.Click");
                // updateSelected is cleared before continuing the workflow.
                activity.updateSelected = false;
                activity.viewModel.proceed(activity);
                break;
            default:
                activity.onBackPressed();
                break;
        }
    }
}

/*
 * Click listener for the OK button of the arrange-pages tip dialog. Each click sends one analytics
 * event and does nothing else.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import android.content.DialogInterface;

import app.log.AnalyticsEvents;

public final class ArrangeHelpDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        AnalyticsEvents.sendAmplitudeEvent("Calendars.DesignCalendar.ArrangeIcon.CTA.Click");
    }
}

/*
 * Dialog button handler that sets the checked state of one holiday group on the my-calendar
 * screen. Both the position and the state are fixed when the listener is built.
 */
package app.calendar3;

import android.content.DialogInterface;

import com.zalrolix.calendar.workflow.pages.calendarsize.CALMyCalendarActivity;

public final class MyCalendarConfirmListener implements DialogInterface.OnClickListener {
    public final CALMyCalendarActivity activity;
    public final boolean confirmed;
    public final int position;

    public MyCalendarConfirmListener(CALMyCalendarActivity cALMyCalendarActivity, int i, boolean z) {
        activity = cALMyCalendarActivity;
        position = i;
        confirmed = z;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CALMyCalendarActivity cALMyCalendarActivity = activity;
        int i2 = position;
        boolean z = confirmed;

        // One class serves both dialog answers: built with true it passes true to setGroupChecked,
        // and built with false it passes false.
        cALMyCalendarActivity.setGroupChecked(i2, z);
    }
}

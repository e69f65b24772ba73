/*
 * Dialog button handler that asks the activity to show its photo-edited warning, whatever button
 * was pressed, and leaves the dialog itself alone.
 */
package app.click2;

import android.content.DialogInterface;

import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;

public final class ActivityDismissClickListener implements DialogInterface.OnClickListener {
    public final CALDesignIxriTraActivity activity;

    public ActivityDismissClickListener(CALDesignIxriTraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showPhotoEditedWarning();
    }
}

/*
 * Dialog button handler that sets the activity's counter back to 0, whichever button was pressed.
 */
package app.photos2;

import android.content.DialogInterface;

import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;

public final class ResetCounterListener implements DialogInterface.OnClickListener {
    public final SelectSizeActivity activity;

    public ResetCounterListener(SelectSizeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.counter = 0;
    }
}

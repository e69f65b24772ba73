/*
 * Dialog button handler that calls the activity's refresh, unless the activity is already
 * finishing.
 */
package app.photos2;

import android.content.DialogInterface;

import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;

public final class RefreshClickListener implements DialogInterface.OnClickListener {

    public final SelectSizeActivity activity;

    public RefreshClickListener(SelectSizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (activity.isFinishing()) {
            return;
        }
        activity.refresh();
    }
}

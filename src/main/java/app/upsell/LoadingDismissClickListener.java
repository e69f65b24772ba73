/*
 * Dialog button handler that finishes the loading activity, whichever dialog or button triggered
 * it.
 */
package app.upsell;

import android.content.DialogInterface;

import com.alnoro.jallator.workflow.pages.upsell.LoadingActivity;

public final class LoadingDismissClickListener implements DialogInterface.OnClickListener {
    public final LoadingActivity activity;

    public LoadingDismissClickListener(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}

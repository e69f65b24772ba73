/*
 * Dialog click listener for leaving the upsell flow: whichever button it is attached to, it calls
 * exitUpsell on the given MDSelfSelbeDexActivity.
 */
package selbedex.ui;

import android.content.DialogInterface;

import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfSelbeDexActivity;

public final class ActivityConfirmClickListener implements DialogInterface.OnClickListener {

    public final MDSelfSelbeDexActivity activity;

    public ActivityConfirmClickListener(MDSelfSelbeDexActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        activity.exitUpsell();
    }
}

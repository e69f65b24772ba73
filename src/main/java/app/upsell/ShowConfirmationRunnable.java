/*
 * Wraps a full-screen image activity in a Runnable whose run shows UpsellManager's confirmation
 * dialog for that activity, so the call waits until something runs it.
 */
package app.upsell;

import com.alnoro.jallator.workflow.pages.upsell.FPFullScreenImageActivity;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;

public final class ShowConfirmationRunnable implements Runnable {
    public final FPFullScreenImageActivity activity;

    public ShowConfirmationRunnable(final FPFullScreenImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UpsellManager.showConfirmationDlg(activity);
    }
}

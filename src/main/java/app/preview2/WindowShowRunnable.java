/*
 * Runnable that calls PcaWindow.showWindow with the activity when run. Mode 0 and any other mode
 * take the same path, so the mode does not change what is shown.
 */
package app.preview2;

import android.graphics.Rect;

import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity;

import ui.dialog.PcaWindow;

public final class WindowShowRunnable implements Runnable {
    public final int mode;
    public final MDFullScreenImageActivity activity;

    /**
     * The activity stays referenced until the runnable is discarded. The mode only chooses the
     * switch branch in run.
     */
    public WindowShowRunnable(MDFullScreenImageActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MDFullScreenImageActivity activity = this.activity;
                Rect rect = MDFullScreenImageActivity.tshirtUsRectSmall;
                activity.getClass();
                PcaWindow.showWindow(activity);
                return;
            default:
                MDFullScreenImageActivity activity2 = this.activity;
                Rect rect2 = MDFullScreenImageActivity.tshirtUsRectSmall;
                activity2.getClass();
                PcaWindow.showWindow(activity2);
                return;
        }
    }
}

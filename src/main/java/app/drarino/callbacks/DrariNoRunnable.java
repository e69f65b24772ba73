/*
 * Rebuilds the DrariNo layout in two hops. Mode 0 reposts itself as mode 1 onto contentLayout's
 * queue. Mode 1, or any other value, passes contentLayout's current width and height to
 * buildDrariNoLayout.
 */
package app.drarino.callbacks;

import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment;

public final class DrariNoRunnable implements Runnable {
    public final int mode;
    public final DrariNoFragment fragment;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                DrariNoFragment bundleFragment = fragment;
                // View.post queues the second hop on the view's own queue instead of measuring
                // here.
                bundleFragment.contentLayout.post(new DrariNoRunnable(bundleFragment, 1));
                return;
            default:
                bundleFragment = fragment;
                bundleFragment.buildDrariNoLayout(bundleFragment.contentLayout.getWidth(), bundleFragment.contentLayout.getHeight());
                return;
        }
    }

    public DrariNoRunnable(DrariNoFragment drariNoFragment, int i) {
        mode = i;
        fragment = drariNoFragment;
    }
}

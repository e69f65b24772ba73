package masktext;

import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskTextEditFragment;

/**
 * The scroll to the first text slot that runs once the caption menu has settled after a layout
 * change; it scrolls like ScrollToCaptionTask.
 */
public final class DelayedScrollToCaptionTask implements Runnable {
    public final MaskTextEditFragment fragment;

    public DelayedScrollToCaptionTask(MaskTextEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        new ScrollToCaptionTask(fragment).run();
    }
}

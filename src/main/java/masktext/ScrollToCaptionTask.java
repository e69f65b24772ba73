package masktext;

import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskTextEditFragment;

/**
 * Scrolls the mask caption editor's card so the first text slot of the mask is in view, at the
 * offset computeCaptionOffset works out from the current layout.
 */
public final class ScrollToCaptionTask implements Runnable {
    public final MaskTextEditFragment fragment;

    public ScrollToCaptionTask(MaskTextEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        MaskTextEditFragment.computeCaptionOffset(fragment);
        fragment.scrollCard.smoothScrollTo(0, fragment.captionOffsetY);
    }
}

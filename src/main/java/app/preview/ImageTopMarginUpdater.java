/*
 * Writes each animated integer into the top margin of the given FrameLayout.LayoutParams, without
 * applying the params to any view.
 */
package app.preview;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

public final class ImageTopMarginUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final FrameLayout.LayoutParams layoutParams;

    public ImageTopMarginUpdater(FrameLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Integer values, or this cast throws.
        this.layoutParams.topMargin = ((Integer) valueAnimator.getAnimatedValue()).intValue();
    }
}

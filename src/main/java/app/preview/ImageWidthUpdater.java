/*
 * Writes each animated integer into the width of the given FrameLayout.LayoutParams, without
 * applying the params to any view.
 */
package app.preview;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

public final class ImageWidthUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final FrameLayout.LayoutParams layoutParams;

    public ImageWidthUpdater(FrameLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Integer values, or this cast throws.
        this.layoutParams.width = ((Integer) valueAnimator.getAnimatedValue()).intValue();
    }
}

/*
 * Writes each animated integer into the height of the given FrameLayout.LayoutParams, without
 * applying the params to any view.
 */
package app.preview;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

public final class ImageHeightUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final FrameLayout.LayoutParams layoutParams;

    public ImageHeightUpdater(FrameLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Integer values, for example from ValueAnimator.ofInt, or this
        // cast throws.
        this.layoutParams.height = ((Integer) valueAnimator.getAnimatedValue()).intValue();
    }
}

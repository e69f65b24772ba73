/*
 * Writes each animated integer into the top margin of the LayoutParams it was given. The params
 * are held by reference, and no relayout is requested here.
 */
package app.quadavik.callbacks;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

public final class TopMarginLayoutUpdate implements ValueAnimator.AnimatorUpdateListener {
    public final FrameLayout.LayoutParams params;

    public TopMarginLayoutUpdate(final FrameLayout.LayoutParams p) {
        this.params = p;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        params.topMargin = ((Integer) animation.getAnimatedValue());
    }
}

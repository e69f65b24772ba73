/*
 * Writes each animated integer into the height of the LayoutParams it was given. The params object
 * is held by reference, and this listener requests no relayout.
 */
package app.quadavik.callbacks;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

public final class HeightLayoutUpdate implements ValueAnimator.AnimatorUpdateListener {
    public final FrameLayout.LayoutParams params;

    public HeightLayoutUpdate(final FrameLayout.LayoutParams p) {
        this.params = p;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        params.height = (Integer) animation.getAnimatedValue();
    }
}

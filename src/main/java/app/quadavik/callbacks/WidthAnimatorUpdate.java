/*
 * Writes each animated integer into dragParams.width. It requests no relayout itself, so the
 * change appears when dragParams is next pushed to the view.
 */
package app.quadavik.callbacks;

import android.animation.ValueAnimator;

import com.zalrolix.views.quadavik.PhotoDragController;

/**
 * dragParams
 */
public final class WidthAnimatorUpdate implements ValueAnimator.AnimatorUpdateListener {
    public final PhotoDragController owner;

    public WidthAnimatorUpdate(final PhotoDragController owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        owner.dragParams.width = ((Integer) animation.getAnimatedValue());
    }
}

/*
 * Writes each animated integer into the drag controller's dragParams.height. It requests no
 * relayout itself, so the new height appears only when another step pushes dragParams to the view.
 */
package app.quadavik.callbacks;

import android.animation.ValueAnimator;

import com.zalrolix.views.quadavik.PhotoDragController;

/**
 * dragParams
 */
public final class HeightAnimatorUpdate implements ValueAnimator.AnimatorUpdateListener {
    public final PhotoDragController owner;

    public HeightAnimatorUpdate(final PhotoDragController owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        owner.dragParams.height = ((Integer) animation.getAnimatedValue());
    }
}

/*
 * Writes each animated integer into dragParams.leftMargin and then reapplies dragParams to
 * dragImageView inside dragFrame.
 */
package app.quadavik.callbacks;

import android.animation.ValueAnimator;

import com.zalrolix.views.quadavik.PhotoDragController;

/**
 * dragParams, dragFrame, dragImageView
 */
public final class LeftMarginAnimatorUpdate implements ValueAnimator.AnimatorUpdateListener {
    public final PhotoDragController owner;

    public LeftMarginAnimatorUpdate(final PhotoDragController owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        owner.dragParams.leftMargin = ((Integer)animation.getAnimatedValue());
        // updateViewLayout pushes the whole shared dragParams, including any width, height or top
        // margin written by the other drag listeners, onto dragImageView.
        owner.dragFrame.updateViewLayout(owner.dragImageView, owner.dragParams);
    }
}

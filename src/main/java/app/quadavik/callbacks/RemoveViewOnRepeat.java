/*
 * Removes a given WDImageTouchView from the drag controller's dragFrame each time the animation
 * repeats. Start, end and cancel are empty.
 */
package app.quadavik.callbacks;

import android.animation.Animator;

import com.zalrolix.views.quadavik.PhotoDragController;
import com.zalrolix.views.quadavik.WDImageTouchView;

public final class RemoveViewOnRepeat implements Animator.AnimatorListener {
    public final PhotoDragController owner;
    public final WDImageTouchView view;

    public RemoveViewOnRepeat(final PhotoDragController owner,
                              final WDImageTouchView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // Only a repeat removes the view. An animation that ends or is cancelled without repeating
        // leaves the view in dragFrame.
        owner.dragFrame.removeView(view);
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }
}

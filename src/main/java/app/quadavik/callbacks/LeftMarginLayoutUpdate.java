/*
 * Animates the left margin of a given view inside the drag controller's dragFrame. Each frame
 * writes the animated integer into the supplied params and reapplies them to that view.
 */
package app.quadavik.callbacks;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

import com.zalrolix.views.quadavik.PhotoDragController;
import com.zalrolix.views.quadavik.WDImageTouchView;

/**
 * `owner` is for `dragFrame`.
 */
public final class LeftMarginLayoutUpdate implements ValueAnimator.AnimatorUpdateListener {
    public final FrameLayout.LayoutParams params;
    public final PhotoDragController owner;
    public final WDImageTouchView view;

    public LeftMarginLayoutUpdate(final PhotoDragController owner,
                                  final FrameLayout.LayoutParams params,
                                  final WDImageTouchView v) {
        this.owner = owner;
        this.params = params;
        this.view = v;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        params.leftMargin = (Integer) animation.getAnimatedValue();
        // Reapplying the params through dragFrame is what makes the new margin take effect. It
        // also pushes any other field of the same params object that was changed elsewhere.
        owner.dragFrame.updateViewLayout(view, params);
    }
}

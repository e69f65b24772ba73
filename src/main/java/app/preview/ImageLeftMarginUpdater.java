/*
 * Moves the image touch view sideways while an animator runs, by setting the params' left margin
 * and re-applying them to the page view's overlay layout on every frame.
 */
package app.preview;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;

public final class ImageLeftMarginUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final FrameLayout.LayoutParams layoutParams;
    public final CALImageTouchView imageTouchView;
    public final CALPageView pageView;

    public ImageLeftMarginUpdater(CALPageView cALPageView, FrameLayout.LayoutParams layoutParams, CALImageTouchView imageTouchView) {
        this.pageView = cALPageView;
        this.layoutParams = layoutParams;
        this.imageTouchView = imageTouchView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.layoutParams.leftMargin = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        // The height, width and top-margin updaters only write to their params; if they share this
        // params object, their values also take effect through this updateViewLayout call.
        this.pageView.overlayLayout.updateViewLayout(this.imageTouchView, this.layoutParams);
    }
}

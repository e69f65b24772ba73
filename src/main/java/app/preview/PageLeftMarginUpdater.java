/*
 * Animates the drag image's left margin in the page view's drag layout params and applies the
 * params to the overlay on each frame.
 */
package app.preview;

import android.animation.ValueAnimator;

import com.zalrolix.calendar.view.CALPageView;

public final class PageLeftMarginUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final CALPageView pageView;

    public PageLeftMarginUpdater(CALPageView cALPageView) {
        this.pageView = cALPageView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.pageView.dragLayoutParams.leftMargin = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        CALPageView cALPageView = this.pageView;
        // updateViewLayout applies the whole params object, so width, height and top margin set by
        // the other page updaters take effect here too.
        cALPageView.overlayLayout.updateViewLayout(cALPageView.dragImage, cALPageView.dragLayoutParams);
    }
}

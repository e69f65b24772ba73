/*
 * Animates the height of the page view's drag layout params; PageLeftMarginUpdater applies those
 * params to the drag image through updateViewLayout.
 */
package app.preview;

import android.animation.ValueAnimator;

import com.zalrolix.calendar.view.CALPageView;

public final class PageHeightUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final CALPageView pageView;

    public PageHeightUpdater(CALPageView cALPageView) {
        this.pageView = cALPageView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.pageView.dragLayoutParams.height = ((Integer) valueAnimator.getAnimatedValue()).intValue();
    }
}

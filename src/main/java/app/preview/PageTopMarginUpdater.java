/*
 * Writes each animated integer into the top margin of the page view's drag layout params, without
 * applying them to any view.
 */
package app.preview;

import android.animation.ValueAnimator;

import com.zalrolix.calendar.view.CALPageView;

public final class PageTopMarginUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final CALPageView pageView;

    public PageTopMarginUpdater(CALPageView cALPageView) {
        this.pageView = cALPageView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.pageView.dragLayoutParams.topMargin = ((Integer) valueAnimator.getAnimatedValue()).intValue();
    }
}

/*
 * Moves the shadow view on each animation frame by rewriting its top and bottom margins from the
 * animated fraction and the fragment's measured base height.
 */
package app.solnonia;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

import com.alnoro.jallator.workflow.pages.homeAnimator.HomeAnimatorFragment;

public final class BottomMarginUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final HomeAnimatorFragment fragment;

    public BottomMarginUpdater(HomeAnimatorFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void onAnimationUpdate(ValueAnimator va) {
        float value = (Float) va.getAnimatedValue();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fragment.animatorShadowView.getLayoutParams();
        // With baseHeight 1000, fraction 0 gives top 1000 and bottom 0, and fraction 0.5 gives top
        // -500 and bottom 500. The top margin falls three times as fast as the bottom grows, so it
        // turns negative past one third.
        layoutParams.topMargin = (int) (fragment.baseHeight - (fragment.baseHeight * 3.0f * value));
        layoutParams.bottomMargin = (int)(fragment.baseHeight * value);
        fragment.animatorShadowView.setLayoutParams(layoutParams);
    }
}

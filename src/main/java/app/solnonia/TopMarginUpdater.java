/*
 * Pushes animatorView down on each animation frame by growing its top margin and shrinking its
 * height, so its bottom edge stays fixed.
 */
package app.solnonia;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

import com.alnoro.jallator.workflow.pages.homeAnimator.HomeAnimatorFragment;

public final class TopMarginUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final HomeAnimatorFragment fragment;

    public TopMarginUpdater(HomeAnimatorFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void onAnimationUpdate(ValueAnimator va) {
        float value = (Float) va.getAnimatedValue();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fragment.animatorView.getLayoutParams();
        // The top margin goes from 0 to 64.5% of baseHeight; with baseHeight 1000 and fraction 0.5
        // it is (int)322.5 = 322.
        layoutParams.topMargin = (int)((fragment.baseHeight * 0.005f + (fragment.baseHeight * 0.64f)) * value);
        // The height fills the rest plus one pixel, 1000 - 322 + 1 = 679, which keeps the bottom
        // edge at the same place.
        layoutParams.height = fragment.baseHeight - layoutParams.topMargin + 1;
        fragment.animatorView.setLayoutParams(layoutParams);
    }
}

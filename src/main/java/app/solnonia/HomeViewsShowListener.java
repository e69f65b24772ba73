/*
 * Makes the banner and up to four companion images visible while an animation runs, doing the work
 * only once.
 */
package app.solnonia;

import android.animation.ValueAnimator;
import android.view.View;

import com.alnoro.jallator.workflow.pages.homeAnimator.HomeAnimatorFragment;

/**
 * Shows the banner and its companion images on the first animation frame.
 */
public final class HomeViewsShowListener implements ValueAnimator.AnimatorUpdateListener {
    public final HomeAnimatorFragment fragment;

    public HomeViewsShowListener(HomeAnimatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Banner visibility acts as the done flag: after the first update makes it visible, every
        // later frame skips this block.
        if (fragment.bannerImage.getVisibility() != View.VISIBLE) {
            fragment.bannerImage.setVisibility(View.VISIBLE);
            // Each companion image is null-checked, so a layout without some of them still shows
            // the banner.
            if (null != fragment.extraImage) {
                fragment.extraImage.setVisibility(View.VISIBLE);
            }
            if (null != fragment.placeholderImageA) {
                fragment.placeholderImageA.setVisibility(View.VISIBLE);
            }
            if (null != fragment.placeholderImageB) {
                fragment.placeholderImageB.setVisibility(View.VISIBLE);
            }
            if (null != fragment.placeholderImageC) {
                fragment.placeholderImageC.setVisibility(View.VISIBLE);
            }
        }
    }
}

/*
 * Swaps the visible views when the animation starts, hiding the home and shadow views and showing
 * mcRibHomeLayout; the end, repeat and cancel callbacks do nothing.
 */
package app.solnonia;

import android.animation.Animator;
import android.view.View;

import com.alnoro.jallator.workflow.pages.homeAnimator.HomeAnimatorFragment;

public final class VisibilityAnimatorListener implements Animator.AnimatorListener {
    public final HomeAnimatorFragment fragment;

    public VisibilityAnimatorListener(HomeAnimatorFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void onAnimationStart(Animator animation) {
        // The swap happens at start rather than at end, so mcRibHomeLayout is already visible
        // while the animation runs, and it stays in place even if the animation is cancelled.
        fragment.homeView.setVisibility(View.GONE);
        fragment.animatorShadowView.setVisibility(View.GONE);
        fragment.mcRibHomeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {

    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }

    @Override
    public final void onAnimationCancel(Animator animation) {

    }
}

/*
 * On each frame of a float animator, this makes sure the burst image is visible and sets its X and
 * Y scale to the animated value.
 */
package app.solnonia;

import android.animation.ValueAnimator;
import android.view.View;

import com.alnoro.jallator.workflow.pages.homeAnimator.HomeAnimatorFragment;

/**
 * Shows the burst image and scales it with the animated value.
 */
public final class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final HomeAnimatorFragment fragment;

    public ScaleUpdateListener(HomeAnimatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        if (fragment.burstImage.getVisibility() != View.VISIBLE) {
            fragment.burstImage.setVisibility(View.VISIBLE);
        }

        // The cast needs a Float animator such as ValueAnimator.ofFloat; an int animator would
        // throw ClassCastException here.
        float scale = (Float) animation.getAnimatedValue();
        fragment.burstImage.setScaleX(scale);
        fragment.burstImage.setScaleY(scale);
    }
}

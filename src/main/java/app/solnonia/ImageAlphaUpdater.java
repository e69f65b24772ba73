/*
 * Fades the banner image in on each animation frame, turning the animated value into its image
 * alpha and making the view visible on the first frame.
 */
package app.solnonia;

import android.animation.ValueAnimator;
import android.view.View;

import com.alnoro.jallator.workflow.pages.homeAnimator.HomeAnimatorFragment;

public final class ImageAlphaUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final HomeAnimatorFragment fragment;

    public ImageAlphaUpdater(HomeAnimatorFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The banner may start hidden, so it is made visible as soon as the fade begins.
        if(fragment.bannerImage.getVisibility() != View.VISIBLE) {
            fragment.bannerImage.setVisibility(View.VISIBLE);
        }

        float value = (Float) animation.getAnimatedValue();
        // The value is expected to run from 0 to 255 and is truncated; for example, 127.8 becomes
        // alpha 127.
        fragment.bannerImage.setImageAlpha((int)value);
    }
}

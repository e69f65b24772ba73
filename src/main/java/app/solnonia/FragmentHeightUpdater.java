/*
 * Collapses the fragment's home view on each animation frame by setting its height from the
 * animated fraction and the fragment's measured base height.
 */
package app.solnonia;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.alnoro.jallator.workflow.pages.homeAnimator.HomeAnimatorFragment;

public final class FragmentHeightUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final HomeAnimatorFragment fragment;

    public FragmentHeightUpdater(HomeAnimatorFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void onAnimationUpdate(ValueAnimator va) {
        float value = (Float) va.getAnimatedValue();
        // The height falls linearly from baseHeight at fraction 0 to 0 at fraction 1; with
        // baseHeight 1000 and fraction 0.25 the height is 750.
        int animatedValueHeight = (int) (fragment.baseHeight - fragment.baseHeight * value);

        ViewGroup.LayoutParams layoutParams = fragment.homeView.getLayoutParams();
        layoutParams.height = animatedValueHeight;
        fragment.homeView.setLayoutParams(layoutParams);
    }
}

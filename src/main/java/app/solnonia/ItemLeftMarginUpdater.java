/*
 * Slides one image view horizontally on each animation frame by setting its left margin to the
 * animated fraction of the fragment's base width. The view's layout params must be FrameLayout
 * params.
 */
package app.solnonia;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alnoro.jallator.workflow.pages.homeAnimator.HomeAnimatorFragment;

public final class ItemLeftMarginUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final HomeAnimatorFragment fragment;
    public final View view;

    public ItemLeftMarginUpdater(HomeAnimatorFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.view = imageView;
    }
    @Override
    public final void onAnimationUpdate(ValueAnimator va) {
        float value = (Float) va.getAnimatedValue();

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.view.getLayoutParams();
        // The margin is the fraction times the base width; with baseWidth 1080, fraction 0.5 gives
        // 540 and fraction 1 gives 1080, a full base width.
        int leftMargin = (int)(fragment.baseWidth * value);
        layoutParams.leftMargin = leftMargin;
        this.view.setLayoutParams(layoutParams);
    }
}

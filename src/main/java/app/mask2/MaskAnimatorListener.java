/*
 * Schedules the caption rect to hide 500 ms after the view's animation ends. Start, cancel and
 * repeat do nothing.
 */
package app.mask2;

import android.animation.Animator;

import com.zalrolix.screens.garlevel.upsell.product.mask.view.McMaskView;

public final class MaskAnimatorListener implements Animator.AnimatorListener {

    public final McMaskView view;

    public MaskAnimatorListener(McMaskView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The runnable is created once and reused, so removeCallbacks with this field can drop a
        // pending post. Animator also calls onAnimationEnd after a cancel, so a cancelled
        // animation schedules the hide too.
        if (view.hideRunnable == null) {
            view.hideRunnable = () -> McMaskView.hideCaptionRect(view);

        }
        view.postDelayed(view.hideRunnable, 500);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}

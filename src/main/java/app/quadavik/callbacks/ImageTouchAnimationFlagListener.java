/*
 * Mirrors an animator's progress into the public animating flag of one WDImageTouchView.
 */
package app.quadavik.callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.zalrolix.views.quadavik.WDImageTouchView;

public final class ImageTouchAnimationFlagListener extends AnimatorListenerAdapter {
    public final WDImageTouchView view;

    public ImageTouchAnimationFlagListener(final WDImageTouchView view) {
        super();
        this.view = view;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        // Only a repeat clears the flag. End and cancel fall through to the adapter's empty
        // methods, so they leave the flag as it was set.
        view.animating = false;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        view.animating = true;
    }
}

/*
 * Mirrors an Animator's lifecycle into the view's public animating flag, so code holding the view
 * can check whether a run is active: the flag goes true on start and false on each repeat and at
 * the end.
 */
package app.imageedit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;

public final class AnimationFlagListener extends AnimatorListenerAdapter {
    public final CALImageTouchView view;
    public AnimationFlagListener(CALImageTouchView view) {
        this.view = view;
    }
    /**
     * Only the start, repeat and end callbacks touch the view's animating flag.
     */
    @Override
    public final void onAnimationStart(Animator animation) {
        view.animating = true;
    }
    @Override
    public final void onAnimationRepeat(Animator animation) {
        view.animating = false;
    }
    @Override
    public final void onAnimationEnd(Animator animation) {
        view.animating = false;
    }
}

/*
 * Schedules a delayed refresh of a PCUTextView once an animation ends. Start, cancel and repeat do
 * nothing.
 */
package app.quadavik.callbacks;

import android.animation.Animator;

import com.zalrolix.views.quadavik.PCUTextView;

import taskmanager.DispatchRunnable;

public final class TextAnimationEndListener implements Animator.AnimatorListener {
    public final PCUTextView textView;

    public TextAnimationEndListener(final PCUTextView textView) {
        this.textView = textView;
    }

    @Override
    public void onAnimationStart(Animator animator) {}

    @Override
    public void onAnimationEnd(Animator animator) {
        // The DispatchRunnable is created once per text view and stored on it, so later animation
        // ends repost the same instance.
        if (null == textView.refreshRunnable) {
            textView.refreshRunnable = new DispatchRunnable(textView, 1);
        }
        // The refresh is posted to run 500 milliseconds after the animation ends, on the text
        // view's own queue.
        textView.postDelayed(textView.refreshRunnable, 500);
    }

    @Override
    public void onAnimationCancel(Animator animator) {}

    @Override
    public void onAnimationRepeat(Animator animator) {}
}

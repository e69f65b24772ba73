package animation;

import android.animation.ValueAnimator;

import com.alnoro.jallator.workflow.pages.home.combine.ControlBehavior;

/**
 * Posted by ControlBehavior.animateTo: moves the behavior's timeline position from one value to
 * the other, updating its children at each step.
 */
public final class DelayedAnimationTask implements Runnable {

    private final ControlBehavior behavior;
    private final int from;
    private final int to;

    public DelayedAnimationTask(ControlBehavior behavior, int from, int to) {
        this.behavior = behavior;
        this.from = from;
        this.to = to;
    }

    @Override
    public void run() {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(animation -> {
            behavior.setPosition((Integer) animation.getAnimatedValue());
            behavior.updateChildren();
        });
        animator.start();
    }
}

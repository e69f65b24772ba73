/*
 * Animation listener whose three callbacks do nothing, for places that require an
 * Animation.AnimationListener but need no reaction.
 */
package app.calendar.drag;

import android.view.animation.Animation;

public final class NoOpAnimationListener implements Animation.AnimationListener{
    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
    }
}

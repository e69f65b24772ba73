/*
 * Implements every Animation.AnimationListener callback as a no-op, so attaching it reacts to no
 * animation event.
 */
package app.valrebex.banner;

import android.view.animation.Animation;

public final class EmptyAnimationListener implements Animation.AnimationListener
{
    @Override
    public final void onAnimationEnd(Animation animation)
    {
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
    }
}

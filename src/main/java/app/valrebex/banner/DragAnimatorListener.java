package app.valrebex.banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.zalrolix.valrebex.ValreBexDragGridViewNew;

/**
 * This class is used to disable the swapEnabled flag between the start and end of an animation.
 */
public final class DragAnimatorListener extends AnimatorListenerAdapter
{
    public final ValreBexDragGridViewNew gridView;

    public DragAnimatorListener(ValreBexDragGridViewNew gridView)
    {
        this.gridView = gridView;
    }

    @Override
    public final void onAnimationEnd(Animator animation)
    {
        // Re-enabled only here. onAnimationCancel stays empty, but a cancelled animator still
        // reports onAnimationEnd, so the flag is restored either way.
        this.gridView.swapEnabled = true;
    }

    @Override
    public final void onAnimationStart(Animator animation)
    {
        this.gridView.swapEnabled = false;
    }
}

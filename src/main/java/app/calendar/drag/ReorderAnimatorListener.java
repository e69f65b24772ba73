/*
 * Blocks grid swaps while a reorder animation runs, clearing swapEnabled at start and setting it
 * again at end.
 */
package app.calendar.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALDragGridViewNew;

public final class ReorderAnimatorListener extends AnimatorListenerAdapter {

    public final CALDragGridViewNew gridView;

    public ReorderAnimatorListener(CALDragGridViewNew grid)
    {
        this.gridView = grid;
    }

    @Override
    public final void onAnimationStart(Animator animator)
    {
        this.gridView.swapEnabled = false;
    }

    @Override
    public final void onAnimationEnd(Animator animator)
    {
        // Animator calls onAnimationEnd after a cancel too, so swapping comes back either way.
        this.gridView.swapEnabled = true;
    }
}

/*
 * Runs once before the grid's next frame to shift every cell between the drag position and a
 * target position by one slot. It then makes the target the new drag position. All shifts play
 * together for 200 ms, and ReorderAnimatorListener turns swaps off until they finish.
 */
package app.calendar.drag;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALDragGridViewNew;

import app.log.Logger;

public final class ReorderPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final CALDragGridViewNew gridView;
    public final int targetPosition;
    public final ViewTreeObserver observer;
    public ReorderPreDrawListener(CALDragGridViewNew grid, int targetIndex, ViewTreeObserver observer)
    {
        this.gridView = grid;
        this.targetPosition = targetIndex;
        this.observer = observer;
    }

    @Override
    public final boolean onPreDraw()
    {
        app.log.Logger.e("DragGridViewNew", "addOnPreDrawListener--->index = " + this.targetPosition + ", mDragPosition = " + this.gridView.dragPosition);
        // Removed first so the animation is built once per registration, not before every frame.
        this.observer.removeOnPreDrawListener(this);

        CALDragGridViewNew grid = this.gridView;
        int i = grid.dragPosition;
        int index = this.targetPosition;
        // Equal positions take the upward branch, whose loop then adds nothing.
        boolean isDragDown = index > i;
        int startPosition = i;
        int endPosition = index;

        java.util.LinkedList<Animator> resultList = new java.util.LinkedList<Animator>();
        View itemView;
        int position;
        if (isDragDown)
            for (position = startPosition; position < endPosition; position++)
            {
                // getChildAt counts visible children, hence the offset; cells scrolled off screen
                // come back null and are skipped.
                itemView = grid.getChildAt(position - grid.getFirstVisiblePosition());
                System.out.println(position);
                if (itemView == null)
                    Logger.e("DragGridView", "animateReorder--->view==null!");
                else if ((position + 1) % grid.resolvedNumColumns == 0)
                {
                    int deltaX = -itemView.getWidth();
                    int deltaY = itemView.getHeight();
                    resultList.add(CALDragGridViewNew.createTranslateAnimator(itemView, deltaX * (grid.resolvedNumColumns - 1), deltaY));
                }
                else
                    resultList.add(CALDragGridViewNew.createTranslateAnimator(itemView, itemView.getWidth(), 0.0F));
            }
        else
            for (position = startPosition; position > endPosition; position--)
            {
                itemView = grid.getChildAt(position - grid.getFirstVisiblePosition());
                if (itemView == null)
                    Logger.e("DragGridView", "animateReorder--->view==null!");
                else if ((position + grid.resolvedNumColumns) % grid.resolvedNumColumns == 0)
                {
                    int deltaX = itemView.getWidth();
                    int deltaY = -itemView.getHeight();
                    resultList.add(CALDragGridViewNew.createTranslateAnimator(itemView, deltaX * (grid.resolvedNumColumns - 1), deltaY));
                }
                else
                    resultList.add(CALDragGridViewNew.createTranslateAnimator(itemView, -itemView.getWidth(), 0.0F));
            }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(resultList);
        animatorSet.setDuration(200L);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new ReorderAnimatorListener(grid));
        animatorSet.start();
        // Set right after start rather than on end, so the next reorder measures from here.
        this.gridView.dragPosition = this.targetPosition;
        return true;
    }
}

/*
 * Runs once before the next draw after a dragged grid item changes position. It animates every
 * visible item from the old dragPosition up to, but not including, the target, each by a one-cell
 * offset. On forward moves the offset is one cell right, or wraps to the first column of the next
 * row. On backward moves it is one cell left, or wraps to the last column of the previous row. All
 * animators play together for 200 ms, and dragPosition becomes the target.
 */
package app.valrebex.banner;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.log.Logger;
import app.ui.LogStringHelpers;
import text.MessageBuilder;
import com.zalrolix.valrebex.ValreBexDragGridViewNew;

import java.util.LinkedList;

public final class DragReorderPreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
    public final ValreBexDragGridViewNew gridView;
    public final int targetIndex;
    public final ViewTreeObserver observer;

    public DragReorderPreDrawListener(ValreBexDragGridViewNew gridView, int index, ViewTreeObserver observer)
    {
        this.gridView = gridView;
        this.targetIndex = index;
        this.observer = observer;
    }

    @Override
    public final boolean onPreDraw()
    {
        LogStringHelpers.logIntValue(MessageBuilder.of("addOnPreDrawListener--->index = ").append(this.targetIndex)
                .append(", mDragPosition = "), this.gridView.dragPosition, "DragGridViewNew");
        // Removing itself first makes this a one-time listener; returning true lets the current
        // frame draw.
        this.observer.removeOnPreDrawListener(this);
        // Example with columnCount 4, dragging from 2 to 5: children 2 and 4 get (width, 0), and
        // child 3, which is in the last column because (3+1)%4 == 0, gets (-3*width, height).
        boolean move = this.targetIndex > this.gridView.dragPosition;
        LinkedList<Animator> resultList = new LinkedList<Animator>();
        View child;
        int i;
        if (move)
        {
            for (i = this.gridView.dragPosition; i < this.targetIndex; i++)
            {
                // getChildAt indexes visible children, so the adapter position is shifted by the
                // first visible position; items that are off screen yield null and are skipped
                // after logging.
                child = this.gridView.getChildAt(i - this.gridView.getFirstVisiblePosition());
                System.out.println(i);
                if (child == null)
                {
                    Logger.e("DragGridView", "animateReorder--->view==null!");
                }
                else if ((i + 1) % this.gridView.columnCount == 0)
                {
                    resultList.add(ValreBexDragGridViewNew.createTranslateAnimator(child,
                            (-child.getWidth()) * (this.gridView.columnCount - 1), child.getHeight()));
                }
                else
                {
                    resultList.add(ValreBexDragGridViewNew.createTranslateAnimator(child, child.getWidth(), 0));
                }
            }
        }
        else
        {
            for (i = this.gridView.dragPosition; i > this.targetIndex; i--)
            {
                child = this.gridView.getChildAt(i - this.gridView.getFirstVisiblePosition());
                if (child == null)
                {
                    Logger.e("DragGridView", "animateReorder--->view==null!");
                    continue;
                }
                // For non-negative i this equals i % columnCount, so it picks first-column items;
                // moving from 5 to 2 with 4 columns covers 5, 4 and 3, and child 4 gets (3*width,
                // -height). columnCount must be non-zero or the modulo throws ArithmeticException.
                if ((i + this.gridView.columnCount) % this.gridView.columnCount == 0)
                {
                    resultList.add(ValreBexDragGridViewNew.createTranslateAnimator(child,
                            child.getWidth() * (this.gridView.columnCount - 1), -child.getHeight()));
                }
                else
                {
                    resultList.add(ValreBexDragGridViewNew.createTranslateAnimator(child, -child.getWidth(), 0));
                }
            }
        }
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(resultList);
        animSet.setDuration(200);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.addListener(new DragAnimatorListener(gridView));
        animSet.start();
        // Updated right away rather than when the animation ends, so the next reorder starts from
        // the target.
        this.gridView.dragPosition = this.targetIndex;
        return true;
    }
}

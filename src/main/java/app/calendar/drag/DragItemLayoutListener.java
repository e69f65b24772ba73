/*
 * One-shot layout listener that logs a grid item's index and measured size once it has been laid
 * out.
 */
package app.calendar.drag;

import android.view.ViewTreeObserver;

import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALDragGridItemView;

import app.log.Logger;

public final class DragItemLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CALDragGridItemView view;
    public DragItemLayoutListener(CALDragGridItemView v)
    {
        this.view = v;
    }

    @Override
    public final void onGlobalLayout()
    {
        // Removed first because global layout fires on every pass; width and height are only
        // meaningful after layout.
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int i = CALDragGridItemView.DEFAULT_INDEX;
        app.log.Logger.d("CALDragGridItemView", "init--->index: " + this.view.index + ", w = " + this.view.getWidth() + ", h = " + this.view.getHeight());
    }
}

/*
 * Runnable that places a page view and its extra views into a preview dialog's container. It sizes
 * and positions each view from fractions of the dialog's width and height, taken from pageData.
 */
package app.click2;

import android.widget.FrameLayout;

import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.PagePreviewDialog;

public final class PageLayoutRunnable implements Runnable {
    public final CALPageView pageView;
    public final PagePreviewDialog layout;
    public final int width;
    public final int height;

    public PageLayoutRunnable(PagePreviewDialog layout, int width, int height, CALPageView pageView) {
        this.layout = layout;
        this.width = width;
        this.height = height;
        this.pageView = pageView;
    }

    @Override
    public void run() {
        FrameLayout.LayoutParams lpView = new FrameLayout.LayoutParams(width, height);
        // Centres the page view: a sizeX of 0.8 in a 1000-wide dialog gives a left margin of (1 -
        // 0.8) / 2 * 1000 = 100.
        lpView.leftMargin = (int)((1.0 - layout.pageData.sizeX)/2 * layout.width);
        lpView.topMargin = (int)(layout.pageData.scale * layout.height);
        layout.binding.container.addView(pageView, lpView);
        // The frame is raised above the page view. The bound views added after it are appended as
        // later children, so they draw above the frame.
        layout.binding.frame.bringToFront();

        for (PagePreviewDialog.PageBounds bound : layout.pageData.bounds) {
            // Each view's width comes from bound.left and its height from bound.top; its margins
            // come from bound.width and bound.height.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)(bound.left * layout.width),
                    (int)(bound.top * layout.height));
            // A negative offset centres the view horizontally.
            int leftMargin = (int)(bound.width * layout.width);
            // For example, a bound.left of 0.5 in a 1000-wide dialog gives a view 500 wide and a
            // left margin of 250.
            if (leftMargin < 0) {
                leftMargin = (int)((1.0 - bound.left)/2 * layout.width);
            }
            lp.leftMargin = leftMargin;
            lp.topMargin = (int)(bound.height * layout.height);
            layout.binding.container.addView(bound.view, lp);
        }
    }
}

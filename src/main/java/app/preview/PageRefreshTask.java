package app.preview;

import com.zalrolix.calendar.view.CALPageView;

import app.click2.PageEventListener;

/**
 * Clears the captions, then reports the page as changed. notifyListener is always false here, so a
 * set listener is always notified.
 */
public final class PageRefreshTask implements Runnable {
    public final boolean notifyListener;
    public final CALPageView pageView;

    public PageRefreshTask(CALPageView cALPageView) {
        this.pageView = cALPageView;
        this.notifyListener = false;
    }

    @Override
    public final void run() {
        this.pageView.clearCaptions();
        if (!this.notifyListener) {
            PageEventListener pageViewListener = this.pageView.pageListener;
            if (pageViewListener != null) {
                pageViewListener.onPageChanged(this.pageView);
            }
        }
    }
}

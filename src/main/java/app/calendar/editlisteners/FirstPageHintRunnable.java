package app.calendar.editlisteners;

import android.content.Context;

import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;

/** Shows the design screen's tutorial hint over the first page once it has loaded. */
public final class FirstPageHintRunnable implements Runnable {

    public final CALPageView pageView;

    public FirstPageHintRunnable(CALPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public void run() {
        Context context = pageView.getContext();
        if (context instanceof CALDesignIxriTraActivity && pageView.isAttachedToWindow()) {
            ((CALDesignIxriTraActivity) context).showTutorialOverlay();
        }
    }
}

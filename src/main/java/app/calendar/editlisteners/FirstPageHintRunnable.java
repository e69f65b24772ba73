package app.calendar.editlisteners;

import android.content.Context;

import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;

/**
 * Shows the design screen's tutorial over the first page once it has loaded, unless the page editor
 * shows: the tutorial overlay swallows the next touch to hide itself, and over the editor it took the
 * first tap meant for a photo.
 */
public final class FirstPageHintRunnable implements Runnable {

    public final CALPageView pageView;

    public FirstPageHintRunnable(CALPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public void run() {
        Context context = pageView.getContext();
        if (context instanceof CALDesignIxriTraActivity && pageView.isAttachedToWindow()
                && !((CALDesignIxriTraActivity) context).isEditPageShowing()) {
            ((CALDesignIxriTraActivity) context).showTutorialOverlay();
        }
    }
}

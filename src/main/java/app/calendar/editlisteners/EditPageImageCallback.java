/*
 * Page view callback that tells the edit page fragment when the page view for a given index has
 * attached, passing on the index and the animate flag, then logs the view and index. The other
 * three callbacks are empty.
 */
package app.calendar.editlisteners;

import app.ui.LogStringHelpers;

import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditPageFragment;

/** Page view implementation for the edit page fragment. */
public final class EditPageImageCallback implements CALPageView.ViewCallback {

    public final CALEditPageFragment fragment;

    /**
     * Position of the page this callback was made for, handed back to the fragment unchanged.
     */
    public final int index;

    /**
     * Forwarded to onPageViewLoaded as its animate argument.
     */
    public final boolean animate;

    public EditPageImageCallback(CALEditPageFragment pageFragment, int i, boolean animate) {
        fragment = pageFragment;
        index = i;
        this.animate = animate;
    }

    @Override
    public void onAttach2() {
        // Nothing to do.
    }

    @Override
    public void onDetach2() {
    }

    @Override
    public void onPageAttached(CALPageView pageView) {
        // The fragment is notified before logging, so the log line appears only after the fragment
        // has handled the view.
        CALEditPageFragment.onPageViewLoaded(fragment, index, animate, pageView);
        LogStringHelpers.appendAndLog(new StringBuilder().append("onImageLoadingComplete: view = ")
                .append(pageView).append(" index = "), index, "CALEditPageFragment");
    }

    @Override
    public void onPageDetached(CALPageView pageView) {
    }
}

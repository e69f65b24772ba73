/*
 * Page view callback passed by getPageViewByIndex when it creates page views. All four attach and
 * detach notifications are ignored.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import com.zalrolix.calendar.view.CALPageView;

public final class PageViewCallbackAdapter implements CALPageView.ViewCallback {
    @Override
    public final void onAttach2() {
    }

    @Override
    public final void onDetach2() {
    }

    @Override
    public final void onPageAttached(CALPageView pageView) {
    }

    @Override
    public final void onPageDetached(CALPageView pageView) {
    }
}

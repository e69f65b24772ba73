package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import com.zalrolix.calendar.view.CALPageView;

/**
 * Page view callbacks that do nothing; used for views built by getPageViewByIndex.
 */
public final class PageViewCallbackAdapter implements CALPageView.ViewCallback {
    @Override
    public final void onLoadStarted() {
    }

    @Override
    public final void onLoadFinished() {
    }

    @Override
    public final void onPageViewCreated(CALPageView pageView) {
    }

    @Override
    public final void onPageViewUpdated(CALPageView pageView) {
    }
}

package com.zalrolix.calendar.workflow.pages.designphotobook;

public final class RefreshIxriTraRunnable implements Runnable {
    public final CALIxriTraFragment fragment;

    public RefreshIxriTraRunnable(final CALIxriTraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // refreshing stays true for the whole rebuild and is cleared before listeners hear of the
        // flip to page 0.
        fragment.refreshing = true;
        fragment.resetPageCache();
        fragment.setIndexOfBook(0);
        fragment.initRealView();
        fragment.initCurlViews(fragment.tutorialPageIndex);
        int n;
        // The curl view starts at index 0 when tutorialPageIndex is 0, and at 2 otherwise.
        if (fragment.tutorialPageIndex == 0) {
            n = 0;
        }
        else {
            n = 2;
        }
        fragment.pageCurlView.setCurrentIndex(n);
        fragment.refreshing = false;
        fragment.notifyFlipToPageByIndex(0);
    }
}

/*
 * Rebuilds the fragment's book view from scratch: cache, book index 0, real view and curl views,
 * then positions the curl view and signals a flip to page 0.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

public final class RefreshIxriTraRunnable implements Runnable {
    public final CALIxriTraFragment fragment;

    public RefreshIxriTraRunnable(final CALIxriTraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.bIsRefreshing = true;
        fragment.initBookCache();
        fragment.setIndexOfBook(0);
        fragment.initRealView();
        fragment.initCurlViews(fragment.m_PB_index);
        int n;
        // The curl view starts at index 0 when m_PB_index is 0, and at 2 otherwise.
        if (fragment.m_PB_index == 0) {
            n = 0;
        }
        else {
            n = 2;
        }
        fragment.m_curlView.setCurrentIndex(n);
        // bIsRefreshing stays true through every rebuild step and is already false when
        // notifyFlipToPageByIndex runs.
        fragment.bIsRefreshing = false;
        fragment.notifyFlipToPageByIndex(0);
    }
}

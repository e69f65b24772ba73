/*
 * Page-view callback tied to a CALCommonPageViewFragment; all four attach and detach hooks are
 * empty, so every page-view event is ignored.
 */
package com.zalrolix.calendar.workflow.pages.replacephoto;

import com.zalrolix.calendar.view.CALPageView;

public final class FragmentPageViewListener implements CALPageView.ViewCallback {
    public final CALCommonPageViewFragment fragment;
    public FragmentPageViewListener(CALCommonPageViewFragment fragment) {
        super();
        this.fragment = fragment;
    }
    @Override
    public void onAttach2() {
    }

    @Override
    public void onDetach2() {
    }

    @Override
    public void onPageAttached(CALPageView pageView) {
    }

    @Override
    public void onPageDetached(CALPageView pageView) {
    }
}

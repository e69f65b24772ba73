/*
 * A page view callback that keeps the view visible on both attach and detach and ignores the other
 * two events.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import android.view.View;

import com.zalrolix.calendar.view.CALPageView;

public final class VisibilityPageListener implements CALPageView.ViewCallback {
    @Override
    public final void onPageAttached(CALPageView view) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPageDetached(CALPageView view) {
        // Detaching also sets the view to VISIBLE, not hidden.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAttach2() {
    }

    @Override
    public final void onDetach2() {
    }
}

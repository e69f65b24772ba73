/*
 * Polls the book fragment's layout until the tutorial can be placed: the real view layer must have
 * the expected size and be visible, the common menu must be fully sized at the root width and sit
 * at the bottom of the content area, and the right page's first child must be laid out. When all
 * hold it shows the tutorial; otherwise, while showTutorial is set, it reposts itself after 50 ms.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.config.ViewUtils;
import app.log.Logger;

public final class TutorialCheckRunnable implements Runnable {

    public final CALIxriTraFragment fragment;
    public final FrameLayout.LayoutParams params;

    public TutorialCheckRunnable(final CALIxriTraFragment fragment, final FrameLayout.LayoutParams params) {
        this.fragment = fragment;
        this.params = params;
    }

    @Override
    public final void run() {
        if (fragment.bookActivity == null) {
            Logger.e("CALIxriTraFragment", "m_activity == null");
            return;
        }
        // params hold the size the layer must reach; a layer still at 0x0 fails the check.
        final boolean layerReady = fragment.m_realViewLayer != null && fragment.m_realViewLayer.getWidth() == params.width && fragment.m_realViewLayer.getHeight() == params.height && fragment.m_realViewLayer.getVisibility() == View.VISIBLE;
        // A menu shorter than its full total height, or not as wide as the root view, fails the
        // check.
        final boolean menuReady = fragment.commonMenuView != null && fragment.commonMenuView.getHeight() == fragment.commonMenuView.getMenuTotalHeightInPixels() && fragment.commonMenuView.getWidth() == (int) fragment.m_fRootViewWidth && isCommonMenuViewInPosition(fragment.bookActivity.getWindow().getDecorView());
        // The right page's first child view has been laid out.
        boolean showNeedle = fragment.m_pageRightView != null && fragment.m_pageRightView.getChildCount() > 0 && fragment.m_pageRightView.getChildAt(0).isLaidOut();
        boolean showGuide = layerReady && menuReady && showNeedle;
        Logger.d("CALIxriTraFragment", "tutorial ui status : " + layerReady + " " + menuReady + " " + showNeedle);
        if (showGuide && fragment.bookActivity != null) {
            fragment.bookActivity.showTutorial(null, null);
        }
        else if (fragment.bookActivity != null && fragment.bookActivity.showTutorial) {
            // Layout not settled yet: check again shortly
            fragment.fragmentHandler.postDelayed(this, 50L);
        }
    }

    private boolean isCommonMenuViewInPosition(View decorView) {
        Point location;
        if (decorView == null) {
            return false;
        }
        final ViewGroup viewGroup = decorView.findViewById(android.R.id.content);
        location = ViewUtils.getLocationInAncestor(viewGroup, fragment.commonMenuView);
        // The menu's top must be its own height above the root height plus toolbar: root height
        // 1000, toolbar 120 and menu 200 require x 0 and y 920.
        return location.x == 0 && location.y == (int) fragment.m_fRootViewHeight + fragment.bookActivity.getmToolbarHeight() - fragment.commonMenuView.getMenuTotalHeightInPixels();

    }
}

package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarAnimator;

/**
 * Used when hiding the bottom menu, where no animation step needs handling.
 */
public final class EmptyMenuCallback implements MenuBarAnimator.MenuAnimationCallback {
    @Override
    public final void onAnimationEnd() {
    }

    @Override
    public final void onAnimationStart() {
    }
}

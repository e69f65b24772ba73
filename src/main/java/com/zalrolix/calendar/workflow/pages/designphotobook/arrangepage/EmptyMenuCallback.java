/*
 * Menu animation callback whose start and completion handlers do nothing. It is passed when the
 * bottom menu is hidden.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuViewHolder;

public final class EmptyMenuCallback implements MenuViewHolder.MenuAnimationCallback {
    @Override
    public final void onAnimationComplete() {
    }

    @Override
    public final void onAnimationStarted() {
    }
}

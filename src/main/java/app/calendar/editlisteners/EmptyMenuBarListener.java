/*
 * Supplies a menu animation callback whose start and complete hooks are both empty, so passing it
 * gives menu animations no side effects.
 */
package app.calendar.editlisteners;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuViewHolder;

/**
 * Menu animation callback that does nothing.
 */
public final class EmptyMenuBarListener implements MenuViewHolder.MenuAnimationCallback {
    public EmptyMenuBarListener() {
    }

    @Override
    public void onAnimationStarted() {
    }

    @Override
    public void onAnimationComplete() {
    }
}

/*
 * A bitmap-ready callback bound to one common menu view that asks the view's fragment to handle a
 * background click.
 */
package app.menu2;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCommonMenuView;

public final class BackgroundPickerMenuAction implements MenuBackgroundState.BitmapCallback {
    public final CALCommonMenuView menuView;

    public BackgroundPickerMenuAction(CALCommonMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public final void onBitmapReady() {
        CALCommonMenuView menuView = this.menuView;
        // Does nothing when ixriTraFragment is unset or its get() returns null; no cast is needed
        // for onClickBackground.
        if (menuView.ixriTraFragment != null && menuView.ixriTraFragment.get() != null) {
            this.menuView.ixriTraFragment.get().onClickBackground();
        }
    }
}

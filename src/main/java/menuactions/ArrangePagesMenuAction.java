package menuactions;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCommonMenuView;

/**
 * Page menu item that opens the page arrangement once its background bitmap is ready.
 */
public final class ArrangePagesMenuAction implements MenuBackgroundState.BitmapCallback {
    public final CALCommonMenuView menuView;

    public ArrangePagesMenuAction(CALCommonMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public final void onBitmapReady() {
        // Does nothing when the fragment reference is null or currently holds no fragment.
        if (menuView.ixriTraFragment != null && menuView.ixriTraFragment.get() != null) {
            menuView.ixriTraFragment.get().onClickArrangePage();
        }
    }
}

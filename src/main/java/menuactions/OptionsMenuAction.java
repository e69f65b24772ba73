package menuactions;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCommonMenuView;

/**
 * Page menu item that opens the calendar options once its background bitmap is ready.
 */
public final class OptionsMenuAction implements MenuBackgroundState.BitmapCallback {
    public final CALCommonMenuView menuView;

    public OptionsMenuAction(CALCommonMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public final void onBitmapReady() {
        // Does nothing when the fragment reference is null or currently holds no fragment.
        if (menuView.ixriTraFragment != null && menuView.ixriTraFragment.get() != null) {
            menuView.ixriTraFragment.get().onClickMyCalendar();
        }
    }
}

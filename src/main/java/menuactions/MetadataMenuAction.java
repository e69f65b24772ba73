package menuactions;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCommonMenuView;

/**
 * Page menu item that edits the metadata once its background bitmap is ready.
 */
public final class MetadataMenuAction implements MenuBackgroundState.BitmapCallback {
    public final CALCommonMenuView menuView;

    public MetadataMenuAction(CALCommonMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public final void onBitmapReady() {
        // Does nothing when the fragment reference is null or currently holds no fragment.
        if (menuView.ixriTraFragment != null && menuView.ixriTraFragment.get() != null) {
            menuView.ixriTraFragment.get().onClickMetadata();
        }
    }
}

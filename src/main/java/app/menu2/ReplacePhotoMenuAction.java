/*
 * A bitmap-ready callback bound to one edit menu view. Once the bitmap is ready, it forwards to
 * onReplace on the edit page fragment the view holds.
 */
package app.menu2;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALEditMenuView;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditPageFragment;

public final class ReplacePhotoMenuAction implements MenuBackgroundState.BitmapCallback {
    public final CALEditMenuView editMenuView;

    public ReplacePhotoMenuAction(CALEditMenuView editMenuView) {
        this.editMenuView = editMenuView;
    }

    @Override
    public final void onBitmapReady() {
        CALEditMenuView editMenuView = this.editMenuView;
        // Skips the call when ixriTraFragment is null or its get() is null; the held fragment must
        // be a CALEditPageFragment for the cast to succeed.
        if (editMenuView.ixriTraFragment != null && editMenuView.ixriTraFragment.get() != null) {
            ((CALEditPageFragment) this.editMenuView.ixriTraFragment.get()).onReplace();
        }
    }
}

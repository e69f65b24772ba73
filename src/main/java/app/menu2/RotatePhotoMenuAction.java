/*
 * A bitmap-ready callback bound to one edit menu view. When the bitmap is ready, it calls onRotate
 * on the edit page fragment the view holds.
 */
package app.menu2;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALEditMenuView;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditPageFragment;

public final class RotatePhotoMenuAction implements MenuBackgroundState.BitmapCallback {
    public final CALEditMenuView editMenuView;

    public RotatePhotoMenuAction(CALEditMenuView editMenuView) {
        this.editMenuView = editMenuView;
    }

    @Override
    public final void onBitmapReady() {
        CALEditMenuView editMenuView = this.editMenuView;
        // Skips the call if ixriTraFragment is unset or its get() returns null; the cast assumes
        // the held fragment is a CALEditPageFragment.
        if (editMenuView.ixriTraFragment != null && editMenuView.ixriTraFragment.get() != null) {
            ((CALEditPageFragment) this.editMenuView.ixriTraFragment.get()).onRotate();
        }
    }
}

/*
 * A bitmap-ready callback bound to one edit menu view. When it fires, it opens the edit page
 * fragment's text editing through onClickEditText.
 */
package app.menu2;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALEditMenuView;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditPageFragment;

public final class AlroLioAction implements MenuBackgroundState.BitmapCallback {
    public final CALEditMenuView editMenuView;

    public AlroLioAction(CALEditMenuView editMenuView) {
        this.editMenuView = editMenuView;
    }

    @Override
    public final void onBitmapReady() {
        CALEditMenuView editMenuView = this.editMenuView;
        // Does nothing if ixriTraFragment is unset or its get() returns null; the cast assumes the
        // held fragment is a CALEditPageFragment.
        if (editMenuView.ixriTraFragment != null && editMenuView.ixriTraFragment.get() != null) {
            ((CALEditPageFragment) this.editMenuView.ixriTraFragment.get()).onClickEditText();
        }
    }
}

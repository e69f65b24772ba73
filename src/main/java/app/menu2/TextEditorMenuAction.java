/*
 * A bitmap-ready callback bound to one common menu view. When the bitmap is ready, it calls
 * onClickEditText on the view's fragment after casting it.
 */
package app.menu2;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCommonMenuView;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditPageFragment;

public final class TextEditorMenuAction implements MenuBackgroundState.BitmapCallback {
    public final CALCommonMenuView menuView;

    public TextEditorMenuAction(CALCommonMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public final void onBitmapReady() {
        CALCommonMenuView menuView = this.menuView;
        // Does nothing when ixriTraFragment is null or its get() returns null; the cast requires
        // the held fragment to be a CALEditPageFragment.
        if (menuView.ixriTraFragment != null && menuView.ixriTraFragment.get() != null) {
            ((CALEditPageFragment) this.menuView.ixriTraFragment.get()).onClickEditText();
        }
    }
}

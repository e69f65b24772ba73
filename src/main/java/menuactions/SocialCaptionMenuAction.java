package menuactions;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALEditMenuView;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditPageFragment;

/**
 * Edit menu item that edits the caption once its background bitmap is ready.
 */
public final class SocialCaptionMenuAction implements MenuBackgroundState.BitmapCallback {
    public final CALEditMenuView menuView;

    public SocialCaptionMenuAction(CALEditMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public final void onBitmapReady() {
        // Does nothing when the fragment reference is null or currently holds no fragment.
        if (menuView.ixriTraFragment != null && menuView.ixriTraFragment.get() != null) {
            ((CALEditPageFragment) menuView.ixriTraFragment.get()).onClickEditText();
        }
    }
}

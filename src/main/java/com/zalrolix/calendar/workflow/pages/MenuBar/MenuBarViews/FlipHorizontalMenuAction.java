/*
 * Menu callback for the horizontal-flip entry of CALEditPhotoMenuView, passing each fire on to the
 * view's listener.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState;

public final class FlipHorizontalMenuAction implements MenuBackgroundState.BitmapCallback {
    public final CALEditPhotoMenuView editView;

    /**
     * Constructor
     * @param editPhotoMenuView - link to the MenuView instance
     */
    public FlipHorizontalMenuAction(CALEditPhotoMenuView editPhotoMenuView) {
        this.editView = editPhotoMenuView;
    }


    @Override
    public final void onBitmapReady() {
        // The listener is fetched when the entry fires rather than when this object is built, and
        // a null listener makes the call a no-op.
        CALEditPhotoMenuView.EditPhotoListener listener = editView.listener;
        if (listener != null) {
            listener.onFlipHorizontal();
        }
    }
}

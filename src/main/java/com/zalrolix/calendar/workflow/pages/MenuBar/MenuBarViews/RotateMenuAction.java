/*
 * Menu callback for the rotate entry of CALEditPhotoMenuView, forwarding each fire to that view's
 * listener.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState;

public final class RotateMenuAction implements MenuBackgroundState.BitmapCallback {
    public final CALEditPhotoMenuView editView;

    /**
     * Constructor
     * @param editPhotoMenuView - link to the MenuView instance
     */
    public RotateMenuAction(CALEditPhotoMenuView editPhotoMenuView) {
        this.editView = editPhotoMenuView;
    }


    @Override
    public final void onBitmapReady() {
        // The current listener is read on every fire, so replacing it later is picked up; a null
        // listener means the fire is ignored.
        CALEditPhotoMenuView.EditPhotoListener listener = editView.listener;
        if (listener != null) {
            listener.onRotate();
        }
    }
}

/*
 * Passes a click on the filter menu item on to the listener of the WDEditPhotoMenuView it was
 * built with.
 */
package com.zalrolix.fplib.workflow.MenuBar.MenuBarViews;

import com.zalrolix.fplib.workflow.MenuBar.WDMenuItem;

public final class FilterMenuAction implements WDMenuItem.ClickAction
{
    public final WDEditPhotoMenuView menuView;

    public FilterMenuAction(WDEditPhotoMenuView view)
    {
        this.menuView = view;
    }
    @Override
    public final void onClick()
    {
        // The listener is read at click time, so one set after construction still gets the call;
        // while it is null the click is ignored.
        WDEditPhotoMenuView.MenuListener listener = menuView.listener;
        if (listener != null) {
            listener.onFilter();
        }
    }
}

/*
 * Forwards a menu button click to the BitmapCallback in its item's listener field, which is read
 * at click time; a null listener ignores the click.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar;

public final class ItemClickBridge
        implements CALMenuViewButton.ItemClickListener
{
    private final MenuBackgroundState item;

    ItemClickBridge(MenuBackgroundState item)
    {
        this.item = item;
    }

    @Override
    public final void onItemClick()
    {
        MenuBackgroundState.BitmapCallback cb = this.item.listener;
        if (cb != null)
            cb.onBitmapReady();
    }
}

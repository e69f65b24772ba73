/*
 * Tells single clicks from double clicks on an item view using lastClickTime and isDoubleClick,
 * state shared with the activity and with ToggleHandler.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.os.Message;
import android.view.View;

import app.log.Logger;

public final class DoubleClickListener implements View.OnClickListener {
    public final SelectSizeActivity.ItemViewHolder holder;

    public DoubleClickListener(SelectSizeActivity.ItemViewHolder itemViewHolder) {
        this.holder = itemViewHolder;
    }

    @Override
    public final void onClick(View view) {
        SelectSizeActivity.ItemViewHolder itemViewHolder = this.holder;
        long currentTimeMillis = System.currentTimeMillis();
        SelectSizeActivity selectSizeActivity = itemViewHolder.activity;
        // A second click within 250 ms is a double click; a single click is handled after that delay.
        if (currentTimeMillis - selectSizeActivity.lastClickTime <= 250L) {
            selectSizeActivity.isDoubleClick = true;
        } else {
            selectSizeActivity.isDoubleClick = false;
            // The handler checks isDoubleClick when its message arrives 250 ms later. For example,
            // with clicks at 1000 and 1200 ms, the second click sees a 200 ms gap and sets the
            // flag, so the toggle queued by the first click does nothing.
            new ToggleHandler(itemViewHolder).sendMessageDelayed(new Message(), 250L);
        }
        // The time is stored on every click, so each further click within 250 ms of the one before
        // also counts as a double click.
        itemViewHolder.activity.lastClickTime = currentTimeMillis;
        if (this.holder.activity.isDoubleClick) {
            Logger.d("SelectSizeActivity", "-----onDoubleClick");
            this.holder.activity.handleDoubleClick();
        }
    }
}

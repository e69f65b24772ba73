/*
 * Single-click action that DoubleClickListener queues for 250 ms later. If no double click was
 * seen by then, it flips the item's caption overlay between VISIBLE and INVISIBLE and records the
 * new state in the activity's overlayVisible.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.log.Logger;

public final class ToggleHandler extends Handler {
    public final SelectSizeActivity.ItemViewHolder holder;

    /**
     * The no-argument Handler binds to the looper of the creating thread, here the thread running
     * the click listener.
     */
    public ToggleHandler(SelectSizeActivity.ItemViewHolder itemViewHolder) {
        this.holder = itemViewHolder;
    }

    @Override
    public final void handleMessage(Message message) {
        if (!this.holder.activity.isDoubleClick) {
            Logger.d("SelectSizeActivity", "-----onClick");
            // Any exception is printed and swallowed, so the click is dropped and overlayVisible
            // keeps its previous value.
            try {
                // overlayVisible must mirror the overlay's actual state.
                if (this.holder.captionOverlay.getVisibility() == View.VISIBLE) {
                    this.holder.captionOverlay.setVisibility(View.INVISIBLE);
                    this.holder.activity.overlayVisible = false;
                } else {
                    this.holder.captionOverlay.setVisibility(View.VISIBLE);
                    this.holder.activity.overlayVisible = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

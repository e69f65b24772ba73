/*
 * Touch handler that, on ACTION_DOWN, closes the menu, points captionTarget at the holder's
 * topTouchTarget, and selects menu 0 when a manager exists.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.view.MotionEvent;
import android.view.View;

import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioManager;

public final class TopTouchListener implements View.OnTouchListener {
    public final SelectSizeActivity.ItemViewHolder holder;

    public TopTouchListener(SelectSizeActivity.ItemViewHolder itemViewHolder) {
        this.holder = itemViewHolder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.holder.activity.closeAlroLio();
            this.holder.activity.captionTarget = this.holder.topTouchTarget;
            WDAlroLioManager manager = this.holder.activity.alroLioManager;
            if (manager != null) {
                manager.onMenuSelected(0);
            }
            // Returning false for every action leaves the event unconsumed, so other listeners on
            // the view still receive it.
            return false;
        }
        return false;
    }
}

/*
 * Touch handler that, on ACTION_DOWN, closes the menu, points the activity's captionTarget at the
 * item's titleText, and selects menu 0 when a manager exists.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.view.MotionEvent;
import android.view.View;

import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioManager;

public final class BottomTouchListener implements View.OnTouchListener {
    public final SelectSizeActivity.ItemViewHolder holder;

    public BottomTouchListener(SelectSizeActivity.ItemViewHolder itemViewHolder) {
        this.holder = itemViewHolder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.holder.activity.closeAlroLio();
            this.holder.activity.captionTarget = this.holder.titleText;
            WDAlroLioManager manager = this.holder.activity.alroLioManager;
            if (manager != null) {
                manager.onMenuSelected(0);
            }
            // Returning false for every action leaves the event unconsumed, so the view's other
            // listeners still get it. TopTouchListener differs only in the target it sets.
            return false;
        }
        return false;
    }
}

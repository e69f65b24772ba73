/*
 * Handles a click on an item view by clearing the activity's captionTarget, calling closeAlroLio,
 * and then selecting menu 0 on the activity's alroLioManager if one is set.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.view.View;

import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioManager;

public final class AlroLioClickListener implements View.OnClickListener {
    public final SelectSizeActivity.ItemViewHolder holder;

    public AlroLioClickListener(SelectSizeActivity.ItemViewHolder itemViewHolder) {
        this.holder = itemViewHolder;
    }

    @Override
    public final void onClick(View view) {
        // This clears captionTarget. TopTouchListener and BottomTouchListener set it to a view
        // before selecting the same menu.
        this.holder.activity.captionTarget = null;
        this.holder.activity.closeAlroLio();
        WDAlroLioManager manager = this.holder.activity.alroLioManager;
        if (manager != null) {
            manager.onMenuSelected(0);
        }
    }
}

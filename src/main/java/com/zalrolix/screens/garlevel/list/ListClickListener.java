/*
 * Click listener that forwards every click on its view to the adapter's activity as a no-thanks
 * action.
 */
package com.zalrolix.screens.garlevel.list;

import android.view.View;

public final class ListClickListener implements View.OnClickListener {

    public final GarleVelListActivity.GarleVelAdapter adapter;

    public ListClickListener(GarleVelListActivity.GarleVelAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.onNoThanksClicked();
    }
}

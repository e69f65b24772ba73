/*
 * Long-click listener that reports every long click as consumed, so nothing further handles it.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View v) {
        return true;
    }
}

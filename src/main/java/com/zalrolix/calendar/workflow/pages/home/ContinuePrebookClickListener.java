/*
 * Click listener set on the home screen's continue-book row.
 */
package com.zalrolix.calendar.workflow.pages.home;

import android.view.View;

public final class ContinuePrebookClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
    }
}

/*
 * Click listener set on the home screen's get-started row.
 */
package com.zalrolix.calendar.workflow.pages.home;

import android.view.View;

public final class GetStartedClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
    }
}

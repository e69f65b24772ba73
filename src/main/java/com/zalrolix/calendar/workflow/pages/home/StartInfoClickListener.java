/*
 * Click listener set on the start area in its simple layout.
 */
package com.zalrolix.calendar.workflow.pages.home;

import android.view.View;

public final class StartInfoClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
    }
}

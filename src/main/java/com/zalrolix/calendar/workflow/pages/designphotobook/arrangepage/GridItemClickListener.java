/*
 * Grid item click listener with an empty handler, so taps on grid cells do nothing at the grid
 * level.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import android.view.View;
import android.widget.AdapterView;

public final class GridItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
    }
}

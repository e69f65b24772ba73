/*
 * Vertical staggered grid manager with a given column count that reports it cannot scroll
 * vertically.
 */
package com.zalrolix.views;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public final class NonScrollingStaggeredLayoutManager extends StaggeredGridLayoutManager {
    public NonScrollingStaggeredLayoutManager(int columns) {
        super(columns, VERTICAL);
    }

    @Override
    public final boolean canScrollVertically() {
        return false;
    }
}

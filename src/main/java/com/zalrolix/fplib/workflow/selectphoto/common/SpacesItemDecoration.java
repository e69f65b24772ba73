/*
 * Gives every item the same offset on all four sides. Two neighbouring cells therefore sit 2 ×
 * space apart, while the outer edge gets only space; with space 4 the gap between cells is 8
 * pixels.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The same gap, in pixels, on every side of each cell.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}

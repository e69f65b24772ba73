/*
 * Sets each RecyclerView child's horizontal margins from its adapter position. The first item gets
 * six spacing units on its left and the last item gets six on its right. Every other side gets one
 * unit, and a lone item gets six on both sides. The values are written into the child's layout
 * params, and outRect is left as it came.
 */
package aimessage;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.display.ScreenUtils;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * One spacing unit: five dip converted to pixels once, when the class loads.
     */
    public static final int spacing = ScreenUtils.dipToPixels(5.0F);
    public SpacingItemDecoration(Context context) {
        int sideSpacing = ScreenUtils.dipToPixels(context, 0);
    }

    @Override
    public final void getItemOffsets(@NonNull Rect outRect, View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        // The cast needs the child's layout params to be MarginLayoutParams or a subclass; any
        // other type throws ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int position = parent.getChildAdapterPosition(view);
        // Index of the last adapter item. For example, a count of 1 gives total 0, so position 0
        // meets both tests and takes the lone-item branch.
        int total = parent.getAdapter().getItemCount() - 1;
        if (position == 0 && position == total) {
            params.leftMargin = spacing * 6;
            params.rightMargin = spacing * 6;
        } else if (position == 0) {
            params.leftMargin = spacing * 6;
            params.rightMargin = spacing * 1;
        } else if (position == total) {
            params.leftMargin = spacing;
            params.rightMargin = spacing * 6;
        } else {
            params.leftMargin = spacing;
            params.rightMargin = spacing;
        }
    }
}

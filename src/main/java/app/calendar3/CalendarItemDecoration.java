/*
 * Sets the spacing around each RecyclerView item: items at even layout positions get 22dp on the
 * left and 5dp on the right, items at odd positions get the mirror, and every item gets 5dp above
 * and below.
 */
package app.calendar3;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.display.ScreenUtils;

public final class CalendarItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public final void getItemOffsets(@NonNull Rect rect, @NonNull View view, @NonNull RecyclerView recyclerView,
            @NonNull RecyclerView.State state) {
        // Position 0 counts as even, so positions 0, 2 and 4 get the wide gap on the left and
        // positions 1, 3 and 5 get it on the right.
        if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition() % 2 == 0) {
            rect.right = ScreenUtils.dp2px(5.0f);
            rect.left = ScreenUtils.dp2px(22.0f);
        } else {
            rect.left = ScreenUtils.dp2px(5.0f);
            rect.right = ScreenUtils.dp2px(22.0f);
        }
        rect.top = ScreenUtils.dp2px(5.0f);
        rect.bottom = ScreenUtils.dp2px(5.0f);
    }
}

/*
 * Adds 5 dp of top space, converted to pixels by ScreenUtils.dp2px, above the RecyclerView item at
 * adapter position 0; every other item keeps the offsets it was given.
 */
package listeners;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.display.ScreenUtils;

public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    @Override
    public final void getItemOffsets(@NonNull Rect rect, @NonNull View view, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.State state) {
        if (recyclerView.getChildAdapterPosition(view) == 0) {
            rect.top = ScreenUtils.dp2px(5.0f);
        }
    }
}

package helpers;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.alnoro.jallator.workflow.pages.fpyw.FPYWCellView;

/**
 * Once a free-prints cell has its width, gives its GIF a square frame (the product GIFs are
 * square) and stops listening.
 */
public final class ViewTreeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final FPYWCellView cell;
    public final int kind;

    public ViewTreeListener(FPYWCellView cell, int kind) {
        this.cell = cell;
        this.kind = kind;
    }

    @Override
    public void onGlobalLayout() {
        int width = cell.gifView.getWidth();
        if (width == 0) {
            return;
        }
        cell.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ViewGroup.LayoutParams params = cell.gifView.getLayoutParams();
        params.height = width;
        cell.gifView.setLayoutParams(params);
    }
}

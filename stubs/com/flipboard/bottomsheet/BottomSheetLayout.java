// Stand-in for Flipboard's bottomsheet (com.flipboard:bottomsheet-core/-commons, not served): a layout
// that shows one sheet view at its bottom edge over its content, without animation.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetLayout extends FrameLayout {
    private final List<OnSheetDismissedListener> dismissListeners = new ArrayList<>();
    private View sheetView;
    private boolean shouldDimContentView = true;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The flag is only stored: this stub never dims the content behind the sheet, unlike the
     * library, where a shown sheet darkens the content view unless dimming is turned off.
     */
    public void setShouldDimContentView(boolean shouldDimContentView) {
        this.shouldDimContentView = shouldDimContentView;
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    /**
     * The sheet appears at once, pinned to the bottom edge, with no slide-in animation or peeked
     * state as in the library.
     */
    public void showWithSheetView(View view) {
        if (sheetView != null) {
            removeView(sheetView);
        }
        sheetView = view;
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    /**
     * The sheet is removed and listeners are told at once, with no slide-out animation first as in
     * the library.
     */
    public void dismissSheet() {
        if (sheetView == null) {
            return;
        }
        removeView(sheetView);
        sheetView = null;
        for (OnSheetDismissedListener listener : new ArrayList<>(dismissListeners)) {
            listener.onDismissed(this);
        }
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        dismissListeners.add(listener);
    }

    public void removeOnSheetDismissedListener(OnSheetDismissedListener listener) {
        dismissListeners.remove(listener);
    }
}

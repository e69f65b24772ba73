/*
 * Runs on every layout pass of the popup view. It compares the bottom of the visible frame with a
 * stored baseline, and the difference is the keyboard height.
 */
package editmessage;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.ViewTreeObserver;

/**
 * Reports the on-screen keyboard height to the popup whenever the layout changes.
 */
public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final KeyboardPopupWindow popup;

    public KeyboardLayoutListener(KeyboardPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public final void onGlobalLayout() {
        if (popup.popupView != null) {
            Rect visible = new Rect();
            popup.popupView.getWindowVisibleDisplayFrame(visible);
            // The first layout records the bottom of the visible frame as the baseline; later
            // passes keep it as long as it is positive.
            if (popup.screenBottom <= 0) {
                popup.screenBottom = visible.bottom;
            }
            int orientation = popup.activity.getResources().getConfiguration().orientation;
            // With a baseline of 2000 and a visible bottom of 1200, the keyboard height is 800.
            // When the keyboard hides, the bottom returns to 2000 and the height is 0.
            int keyboardHeight = popup.screenBottom - visible.bottom;
            if (keyboardHeight == 0) {
                popup.adjustForKeyboard(0);
            } else {
                // Portrait and landscape pass the same height.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    popup.adjustForKeyboard(keyboardHeight);
                } else {
                    popup.adjustForKeyboard(keyboardHeight);
                }
            }
        }
    }
}

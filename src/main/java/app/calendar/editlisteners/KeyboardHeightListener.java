/*
 * Estimates the soft keyboard height on each layout change of the popup's view and reports it to
 * the popup. The height is the content area height, less the status bar in portrait, minus the
 * popup's measured height. It is forced to 0 when the popup fills the real screen.
 */
package app.calendar.editlisteners;

import android.content.res.Configuration;
import android.view.ViewTreeObserver;

import app.config.ViewUtils;
import app.display.ScreenUtils;

public final class KeyboardHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final KeyboardPopupWindow popup;

    public KeyboardHeightListener(KeyboardPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onGlobalLayout() {
        // Layout passes are skipped while the popup has no content view.
        if (this.popup.popupView == null) {
            return;
        }

        int screenHeight = this.popup.activity.findViewById(android.R.id.content).getMeasuredHeight();
        if (!ViewUtils.isScreenLandscape(this.popup.activity)) {
            screenHeight -= ScreenUtils.getStatusHeight(this.popup.activity);
        }

        int currentHeight = this.popup.popupView.getMeasuredHeight();
        // Example: a content height of 2000 less a status bar of 80 gives 1920, and a popup
        // measured at 1200 then gives a difference of 720.
        int heightDifference = screenHeight - currentHeight;

        // A popup as tall as the real screen means no keyboard is shown.
        if (currentHeight == ViewUtils.getRealScreenSize().height) {
            heightDifference = 0;
        }

        // A difference of 0 is reported as 0; any other value is passed on as measured, whatever
        // the orientation.
        int orientation = this.popup.activity.getResources().getConfiguration().orientation;
        if (heightDifference == 0) {
            this.popup.onKeyboardHeightChanged(0);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.popup.onKeyboardHeightChanged(heightDifference);
        } else {
            this.popup.onKeyboardHeightChanged(heightDifference);
        }
    }
}

/*
 * Shows the keyboard popup at the top-left of its anchor's window once the anchor view is
 * attached. It does so only when the popup is flagged to show, is not already showing and the
 * anchor has a window token. Detach events are ignored.
 */
package app.calendar.editlisteners;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;

public final class PopupAttachListener implements View.OnAttachStateChangeListener {
    public final KeyboardPopupWindow popup;

    public PopupAttachListener(KeyboardPopupWindow popup) { this.popup = popup; }

    @Override
    public void onViewAttachedToWindow(View view) {
        if (this.popup.shouldShow && !this.popup.isShowing() &&
                this.popup.anchorView.getWindowToken() != null) {
            // A transparent background is set right before showing, so the popup draws nothing
            // over the content.
            this.popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.popup.showAtLocation(this.popup.anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
    }
}

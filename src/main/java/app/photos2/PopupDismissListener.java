/*
 * On popup dismissal, clears both help flags, dismisses helpPopup if it is still showing, and
 * hides the current page's overlay image.
 */
package app.photos2;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {

    public final TooltipRunnable holder;

    public PopupDismissListener(TooltipRunnable holder) {
        this.holder = holder;
    }

    @Override
    public final void onDismiss() {
        SelectSizeActivity activity = holder.activity;
        // isPopupShowing is static, so it is shared by every SelectSizeActivity instance, while
        // helpShowing belongs to this activity.
        SelectSizeActivity.isPopupShowing = false;
        activity.helpShowing = false;
        PopupWindow popup = activity.helpPopup;
        // helpPopup may be a different popup from the one being dismissed, so it is closed only
        // when present and showing.
        if (popup != null && popup.isShowing()) {
            activity.helpPopup.dismiss();
        }
        ImageView imageView = activity.getCurrentPage().overlayView;
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }
}

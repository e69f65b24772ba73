/*
 * Runs one of two actions, chosen by mode. Mode 0 focuses the caption watcher's edit text. Any
 * other mode creates a keyboard-measuring popup, stores it on the fragment with the fragment as
 * its listener, and shows it if it is not already showing and the content view has a window.
 */
package editmessage;

import android.graphics.drawable.ColorDrawable;

import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment;

public final class FocusOrShowPopupTask implements Runnable {
    public final int mode;
    public final EditMessageFragment fragment;

    public FocusOrShowPopupTask(EditMessageFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                fragment.captionWatcher.editText.requestFocus();
                break;
            default:
                KeyboardPopupWindow popup = new KeyboardPopupWindow(fragment.getActivity());
                fragment.keyboardPopup = popup;
                popup.listener = fragment;
                // A null window token means the content view is not attached to a window yet, and
                // showing a popup against it would fail.
                if (!popup.isShowing() && popup.contentView.getWindowToken() != null) {
                    // A ColorDrawable of 0 is fully transparent.
                    popup.setBackgroundDrawable(new ColorDrawable(0));
                    popup.showAtLocation(popup.contentView, 0, 0, 0);
                }
                break;
        }
    }
}

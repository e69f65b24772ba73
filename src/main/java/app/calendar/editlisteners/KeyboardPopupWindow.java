/*
 * Zero-width, full-height popup window used to measure the soft keyboard. It resizes with soft
 * input, so a KeyboardHeightListener on its view can compare its height with the screen. A
 * PopupAttachListener shows it once the activity's content view is attached and shouldShow is set.
 * Each measured height goes to the host caption fragment, which resizes its keyboard container and
 * lays out its menu again.
 */
package app.calendar.editlisteners;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import app.log.Logger;

import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditCaptionFragment;
import com.zalrolix.fpuk.R;

public final class KeyboardPopupWindow extends PopupWindow {
    /**
     * Receiver of keyboard heights; while it is null, heights are dropped. It must be a
     * CALEditCaptionFragment, since onKeyboardHeightChanged casts it.
     */
    public EditCaptionHost host;
    public Activity activity;
    public View anchorView;
    public View popupView;
    /**
     * Read by PopupAttachListener; the popup is shown on attach only while this is true.
     */
    public boolean shouldShow = false;

    public KeyboardPopupWindow(FragmentActivity activity) {
        super(activity);

        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.popupView = inflater.inflate(R.layout.cal_popupwindow, null, false);
        setContentView(this.popupView);

        // Resize mode makes the popup shrink when the keyboard opens, so its measured height
        // reflects the keyboard.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(INPUT_METHOD_NEEDED);

        this.anchorView = activity.findViewById(android.R.id.content);
        // Zero width keeps the popup off the content while it still spans the full height for
        // measuring.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.popupView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardHeightListener(this));
        if (this.anchorView != null) {
            // Without a content view no attach listener is added, so attach events never show the
            // popup.
            this.anchorView.addOnAttachStateChangeListener(new PopupAttachListener(this));
        }
    }

    /**
     * Applies a keyboard height in pixels to the host. It stores the height as extraOffset, sets
     * the keyboard container to that height and lays out the caption menu again; a height of 0
     * collapses the container.
     */
    public void onKeyboardHeightChanged(int height) {
        if (this.host != null) {
            CALEditCaptionFragment caption = (CALEditCaptionFragment)this.host;
            caption.extraOffset = height;
            ViewGroup.LayoutParams params = caption.keyboardContainer.getLayoutParams();
            params.height = height;
            caption.keyboardContainer.setLayoutParams(params);
            Logger.d("test height", "onKeyboardHeightChanged height = " + height + " time = " +
                    System.currentTimeMillis());
            caption.updateMenuLayout(null);
        }
    }

}

/*
 * The popup is zero-wide and full-height and uses adjustResize, so its window shrinks when the
 * keyboard opens. A KeyboardLayoutListener on its view turns that shrink into a height and calls
 * adjustForKeyboard. adjustForKeyboard then grows the fragment's tab menu container to the bar
 * height plus the keyboard height. The fragment's isEditing flag, read and written here, stops the
 * container from being resized again during the same keyboard opening.
 */
package editmessage;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.fplib.workflow.selectphoto.shutterstock.DrariNoEditConsumer;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment;

import app.display.ScreenUtils;

// Invisible full-height popup used to measure the on-screen keyboard height
public final class KeyboardPopupWindow extends PopupWindow {
    public final Activity activity;
    public final View popupView;
    public final View contentView;
    public EditMessageFragment listener;
    /**
     * The bottom of the visible frame with no keyboard, recorded by KeyboardLayoutListener on the
     * first layout; it is 0 until then.
     */
    public int screenBottom;

    public KeyboardPopupWindow(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.popupView = inflater.inflate(R.layout.md_view_keyboard_popupwindow, null, false);
        this.setContentView(popupView);
        // ADJUST_RESIZE makes this popup's window shrink when the keyboard shows, and that shrink
        // is what the layout listener measures.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        this.setInputMethodMode(INPUT_METHOD_NEEDED);
        // The activity's content root, which FocusOrShowPopupTask uses as the anchor and
        // window-token check when showing the popup.
        this.contentView = activity.findViewById(android.R.id.content);
        // Zero width with MATCH_PARENT height gives a popup that spans the screen's height while
        // taking no width.
        this.setWidth(0);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.popupView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
    }

    public final void adjustForKeyboard(int keyboardHeight) {
        if (listener != null) {
            EditMessageFragment fragment = listener;
            // The method acts only when a listener is set and the first tab of the customizer menu
            // is selected.
            if (fragment.customizerMenu != null && fragment.customizerMenu.getTabLayout().getSelectedTabPosition() == 0) {
                int actualHeight = fragment.customizerMenu.getBarHeight();
                if (actualHeight > 0) {
                    // Example: a container of 1000 px, a bar of 150 and a keyboard of 600 give a
                    // difference of 250. That exceeds 50 dp (150 px at 3x density), so the editing
                    // flag resets.
                    int difference = (fragment.tabMenuContainer.getHeight() - actualHeight) - keyboardHeight;
                    if (difference > ScreenUtils.dp2px(50f)) {
                        fragment.isEditing = false; // reset editing state
                    }
                    // isEditing limits the resize to once per keyboard opening. It is set just
                    // below and cleared only by the gap check above.
                    if (keyboardHeight > 0 && !fragment.isEditing) { // keyboard visible
                        fragment.customizerMenu.setCurrentHeight(keyboardHeight);
                        LinearLayout.LayoutParams tabMenuContainerParms = (LinearLayout.LayoutParams) fragment.tabMenuContainer.getLayoutParams();
                        // Keyboard 600 plus bar 150 gives a container height of 750.
                        tabMenuContainerParms.height = (keyboardHeight + actualHeight);
                        fragment.tabMenuContainer.setLayoutParams(tabMenuContainerParms);
                        fragment.isEditing = true;
                        // The runnable is posted to the fragment view's queue, so it runs after
                        // this call returns, carrying both heights.
                        fragment.getView().post(new DrariNoEditConsumer(fragment, keyboardHeight, actualHeight, 1));
                    }
                }
            }
        }
    }
}

/*
 * Handles touches on a caption EditText inside a DynamicTextEditFragment's scroll view. Each touch
 * first stops the scroll view from taking over the gesture. On release, a touch near the
 * right-hand compound drawable clears the text. Any other release reports menu 0 to alroLioManager
 * and lets the scroll view intercept touches again.
 */
package app.galnovio;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.display.ScreenUtils;

import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioManager;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicTextEditFragment;

public final class DrawableTouchListener
        implements View.OnTouchListener
{
    public final DynamicTextEditFragment fragment;
    public final EditText editText;

    public DrawableTouchListener(DynamicTextEditFragment dynamicTextEditFragment, EditText editText) {
        fragment = dynamicTextEditFragment;
        this.editText = editText;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        DynamicTextEditFragment dynamicTextEditFragment = fragment;
        dynamicTextEditFragment.scrollView.requestDisallowInterceptTouchEvent(true);
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // a tap on the right-hand drawable clears the text
            if (motionEvent.getRawX() >= (float)(this.editText.getRight() - this.editText.getCompoundDrawables()[2].getBounds().width() * 2 + ScreenUtils.dp2px(5.0f))) {
                this.editText.setText("");
                // Returning true consumes the release, so the EditText does not also handle it as
                // a tap.
                return true;
            }
            WDAlroLioManager wDAlroLioManager = dynamicTextEditFragment.alroLioManager;
            if (wDAlroLioManager != null) {
                wDAlroLioManager.onMenuSelected(0);
            }
            dynamicTextEditFragment.scrollView.requestDisallowInterceptTouchEvent(false);
        }
        // Returning false lets the EditText keep its normal touch handling, such as focus and
        // cursor placement.
        return false;
    }
}

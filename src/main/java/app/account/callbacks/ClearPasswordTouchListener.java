/*
 * Gives the email field of the password-reset screen a tap-to-clear icon on its right edge.
 * PasswordTextWatcher adds or removes controller.presenceIcon as that drawable, and this listener
 * clears the field when a finger lifts over it.
 */
package app.account.callbacks;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import com.alnoro.jallator.workflow.pages.account.FBYForgetPasswordViewController;

public final class ClearPasswordTouchListener implements View.OnTouchListener {
    public final FBYForgetPasswordViewController controller;

    public ClearPasswordTouchListener(FBYForgetPasswordViewController controller) {
        this.controller = controller;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The email input type is set again on every touch, before any of the early returns.
        controller.emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Index 2 of getCompoundDrawables is the right drawable. When it is absent there is
        // nothing to tap.
        if (controller.emailField.getCompoundDrawables()[2] == null) {
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        // A tap counts as on the icon when x is inside its width from the right padding. Example:
        // width 600, padding 20, icon 48 gives x > 532.
        if (event.getX() > controller.emailField.getWidth()
                - controller.emailField.getPaddingRight()
                - controller.presenceIcon.getIntrinsicWidth()) {

            controller.emailField.setText("");
            controller.emailField.setCompoundDrawables(null, null, null, null);
        }
        // Returning false lets the field still handle the touch itself, for focus and cursor
        // placement.
        return false;
    }
}

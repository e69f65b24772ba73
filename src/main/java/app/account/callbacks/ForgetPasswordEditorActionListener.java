/*
 * Starts a password reset when the keyboard's Send action is used in a field of the reset screen.
 */
package app.account.callbacks;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alnoro.jallator.workflow.pages.account.FBYForgetPasswordViewController;

public final class ForgetPasswordEditorActionListener implements TextView.OnEditorActionListener {
    public final FBYForgetPasswordViewController controller;

    public ForgetPasswordEditorActionListener(FBYForgetPasswordViewController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes Send. Any other action returns false so the field keeps its
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            FBYForgetPasswordViewController.requestPasswordReset(controller);
            return true;
        }
        return false;
    }
}

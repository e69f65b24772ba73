/*
 * Starts a password reset from a click by calling the controller's static requestPasswordReset.
 */
package app.account.callbacks;

import android.view.View;

import com.alnoro.jallator.workflow.pages.account.FBYForgetPasswordViewController;

public final class ForgetPasswordClickListener implements View.OnClickListener {
    public final FBYForgetPasswordViewController controller;

    public ForgetPasswordClickListener(FBYForgetPasswordViewController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        FBYForgetPasswordViewController.requestPasswordReset(controller);
    }
}

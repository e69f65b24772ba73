/*
 * Handles the result of the password-reset request. Both outcomes first dismiss the progress
 * dialog unless the screen is finishing. A failure adds an ErrorDialogFragment with
 * AccountManager's fail reason. A success shows the server's message and leaves the screen.
 */
package app.account.callbacks;

import android.app.Dialog;
import android.widget.Toast;

import account.AccountManager;

import com.alnoro.jallator.workflow.pages.account.ErrorDialogFragment;
import com.alnoro.jallator.workflow.pages.account.FBYForgetPasswordViewController;

import app.common.AppLog;
import app.log.Logger;
import app.elrebex.CompatToast;

import org.json.JSONObject;

public final class ForgetPasswordResultCallback implements AccountManager.AccountCallback {
    public final FBYForgetPasswordViewController controller;

    public ForgetPasswordResultCallback(FBYForgetPasswordViewController controller) {
        this.controller = controller;
    }

    @Override
    public final void onFailure(JSONObject json) {
        // While the controller is finishing, the dialog is left alone and its reference is kept.
        if (!controller.isFinishing()) {
            Dialog dialog = controller.progressDialog;
            if (dialog != null && dialog.isShowing()) {
                controller.progressDialog.dismiss();
                controller.progressDialog = null;
            }
        }
        // commitAllowingStateLoss lets the error dialog be added even after state has been saved,
        // where a plain commit would throw.
        controller.getSupportFragmentManager().beginTransaction()
                .add(ErrorDialogFragment.newInstance(AccountManager.getFailReason()), "ErrorDialogFragment")
                .commitAllowingStateLoss();
    }

    @Override
    public final void onSuccess(JSONObject obj) {
        try {
            if (!controller.isFinishing()) {
                Dialog dialog = controller.progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    controller.progressDialog.dismiss();
                    controller.progressDialog = null;
                }
            }
            // optString gives "" when "message" is absent, so the toast can be empty.
            CompatToast.makeText(controller, obj.optString("message"), Toast.LENGTH_LONG).show();
            // onBackPressed runs before finish. Exceptions from either call are logged and
            // reported, not rethrown.
            controller.onBackPressed();
            controller.finish();
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
            Logger.e("error", "onSuccess: "+e.getMessage());
        }
    }
}

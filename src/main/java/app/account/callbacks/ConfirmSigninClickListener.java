/*
 * Handles a dialog button by sending the trimmed email from the create-account form to
 * SigninActivity.showLoginWithEmail, so the login screen opens with that address.
 */
package app.account.callbacks;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.workflow.pages.account.CreateAccountFragment;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;

public final class ConfirmSigninClickListener implements DialogInterface.OnClickListener {
    public final CreateAccountFragment fragment;

    public ConfirmSigninClickListener(CreateAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FragmentActivity activity = fragment.getActivity();
        // A detached fragment has no activity, so the click does nothing. The cast assumes the
        // host is a SigninActivity.
        if (activity != null) {
            ((SigninActivity) activity).showLoginWithEmail(fragment.emailField.getText().toString().trim());
        }
    }
}

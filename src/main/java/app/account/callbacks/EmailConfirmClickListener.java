/*
 * Handles a dialog button by passing the trimmed email from the create-account form to
 * SigninActivity.showLoginWithEmail, so the login screen opens already filled in.
 */
package app.account.callbacks;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.workflow.pages.account.CreateAccountFragment;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;

public final class EmailConfirmClickListener implements DialogInterface.OnClickListener {
    public final CreateAccountFragment fragment;

    public EmailConfirmClickListener(CreateAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FragmentActivity activity = fragment.getActivity();
        // If the fragment is detached there is no activity and nothing happens. The cast requires
        // a SigninActivity host.
        if (activity != null) {
            ((SigninActivity) activity).showLoginWithEmail(fragment.emailField.getText().toString().trim());
        }
    }
}

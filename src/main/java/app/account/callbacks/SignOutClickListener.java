/*
 * Dialog click listener that calls startFacebookLogin on the fragment's SigninActivity and then
 * closes the dialog.
 */
package app.account.callbacks;

import android.content.DialogInterface;

import com.alnoro.jallator.workflow.pages.account.LoginFragment;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;

public final class SignOutClickListener implements DialogInterface.OnClickListener {
    public final LoginFragment fragment;

    public SignOutClickListener(LoginFragment loginFragment) {
        fragment = loginFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((SigninActivity)fragment.getActivity()).startFacebookLogin();
        // The cast requires the fragment to be attached to a SigninActivity. Any other host throws
        // before the dismiss is reached.
        dialog.dismiss();
    }
}

/*
 * Dialog click handler that opens the forgot-password screen for a login fragment, passes along
 * the email the user typed, then closes the dialog.
 */
package app.account.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import com.alnoro.jallator.workflow.pages.account.FBYForgetPasswordViewController;
import com.alnoro.jallator.workflow.pages.account.LoginFragment;

public final class ForgotPasswordClickListener implements DialogInterface.OnClickListener {
    public final LoginFragment fragment;

    public ForgotPasswordClickListener(LoginFragment loginFragment) {
        fragment = loginFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(fragment.getActivity(), FBYForgetPasswordViewController.class);
        // Trimming keeps leading or trailing spaces from the login field out of the "email" extra.
        intent.putExtra("email", fragment.emailField.getText().toString().trim());
        fragment.startActivity(intent);
        dialog.dismiss();
    }
}

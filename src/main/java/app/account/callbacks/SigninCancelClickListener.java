/*
 * Handles a dialog button by calling startFacebookLogin on the host SigninActivity. The cast
 * requires that host.
 */
package app.account.callbacks;

import android.content.DialogInterface;

import com.alnoro.jallator.workflow.pages.account.CreateAccountFragment;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;

public final class SigninCancelClickListener implements DialogInterface.OnClickListener {
    public final CreateAccountFragment fragment;

    public SigninCancelClickListener(CreateAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((SigninActivity) fragment.getActivity()).startFacebookLogin();
    }
}

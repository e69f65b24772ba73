/*
 * Runnable that acts on a single view of a create-account fragment and touches nothing else.
 */
package app.account.callbacks;

import android.view.View;

import com.alnoro.jallator.workflow.pages.account.CreateAccountFragment;

/**
 * Hides the password tip container of a CreateAccountFragment, ignoring any failure.
 */
public final class HideProgressRunnable implements Runnable {
    public final CreateAccountFragment fragment;

    public HideProgressRunnable(CreateAccountFragment createAccountFragment) {
        fragment = createAccountFragment;
    }

    @Override
    public final void run() {
        // Any exception, including one from a null container, is swallowed, so running this never
        // propagates an error to the thread that runs it.
        try {
            // INVISIBLE hides the tips but keeps their layout space, so the views around them do
            // not shift.
            fragment.passwordTipContainer.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
        }
    }
}

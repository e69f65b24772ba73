/*
 * Shows an error message in an alert dialog with a single OK button and passes the dismissal back
 * to the host activity. A caller builds it through newInstance, which stores the message and an
 * optional title in the fragment arguments. onAttach binds the host as the listener, and
 * onCreateDialog reads the arguments back when the dialog is built. Pressing OK calls the
 * listener, which decides whether to dismiss.
 */
package com.alnoro.jallator.workflow.pages.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalrolix.fpuk.R;

public class ErrorDialogFragment extends DialogFragment {
    public interface ErrorDialogListener{
        public void onErrorDialogDismiss(ErrorDialogFragment dialog);
    }
    /**
     * Set in onAttach from the host activity and called by the OK button, so the host must
     * implement the interface or attaching throws ClassCastException.
     */
    public ErrorDialogListener listener;

    public static ErrorDialogFragment newInstance(String message) {
        return newInstance(null, message);
    }

    public static ErrorDialogFragment newInstance(String title, String message) {
        ErrorDialogFragment frag = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        // The title key is only stored when a title is given, so onCreateDialog can tell a missing
        // title apart by containsKey.
        if (title != null) {
            args.putString("title", title);
        }
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (ErrorDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ErrorDialogFragment");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");

         // Without a title argument the cart error title resource is used.
         String title = getString(R.string.DLG_TITLE_CART_ERROR);
        if (getArguments().containsKey("title")) {
            title = getArguments().getString("title");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onErrorDialogDismiss(ErrorDialogFragment.this);
                    }
                });

        return builder.create();
    }
}

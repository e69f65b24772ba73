/*
 * Handles the end of a Google sign-in. When AccountManager holds a login it reports success to
 * SigninActivity. When the server answers with error 25, it asks for an e-mail address in a dialog
 * and retries through AccountManager.tryLoginUsingGoogleSignToken. The dialog's OnShowListener
 * installs the button listeners, the submit listener validates the address and starts the retry,
 * and the result callback either completes the login or passes the new error back into
 * onGoogleSignInComplete, so the dialog can be shown again. Other errors that carry a message are
 * shown in a plain dialog and also sign the Google client out through the presenter held by the
 * activity.
 */
package com.alnoro.jallator.workflow.pages.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnoro.jallator.DeepLinkManager;
import com.zalrolix.fpuk.R;

import account.AccountManager;
import app.account.callbacks.EmptyTaskCompleteListener;
import app.analytics.tracking.LocaleHelper;
import app.elrebex.CompatToast;
import app.validation.EmailValidator;

import org.json.JSONObject;

/**
 * Handles callbacks from the google account sign in.
 */
public final class GoogleLoginHandler implements AccountSignInHelper.OnSignInListener {
    /**
     * Activity that hosts the dialogs; it also supplies the presenter whose Google client is
     * signed out after a displayed error.
     */
    public final SigninActivity activity;

    public GoogleLoginHandler(SigninActivity activity) {
        this.activity = activity;
    }

    /**
     * @param cancelled Whether user cancels the sign in.
     * @param idToken The token returned from Google
     * @param firstName First name given by Google
     * @param lastName Last name given by Google
     * @param errorObject JSONObject returned from sign in step. null if no failure
     */
    @Override
    public final void onGoogleSignInComplete(boolean cancelled, final String idToken, final String firstName, final String lastName, JSONObject errorObject) {
        // Dismissed before any check, so no progress indicator is left behind, even when the user
        // cancelled.
        SigninActivity.dismissProgressDialog(activity);

        if (cancelled) {
            return;
        }

        // The stored login decides success; errorObject is only examined when no login is held.
        if (AccountManager.hasLogin()) {
            // Login Complete
            SigninActivity.onGoogleLoginSuccess(activity);
        } else {
            // A null errorObject becomes Integer.MIN_VALUE, which can never match 25, so it falls
            // to the else-if and is dropped there with no dialog.
            int errorCode = errorObject == null ? Integer.MIN_VALUE : errorObject.optInt("error");
            // 25: the server needs an e-mail address to finish the sign in
            if (errorCode == 25) {
                // re-enter email
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_enter_email, null);
                // errorObject is known to be non-null in the code 25 branch, so these optString
                // reads always have an object. The title and message views become visible only
                // when the server sends non-empty text for them.
                if (!TextUtils.isEmpty(errorObject.optString("message"))) {
                    TextView tvMsg = view.findViewById(R.id.tv_message);
                    tvMsg.setText(errorObject.optString("message"));
                    tvMsg.setVisibility(View.VISIBLE);
                }
                final EditText edtEmail = view.findViewById(R.id.edt_email);
                if (!TextUtils.isEmpty(errorObject.optString("title"))) {
                    TextView tvMsg = view.findViewById(R.id.tv_title);
                    tvMsg.setText(errorObject.optString("title"));
                    tvMsg.setVisibility(View.VISIBLE);
                }
                // Null listeners on the builder leave the button wiring to
                // GoogleEmailDialogListener, because builder listeners would dismiss the dialog on
                // any tap; setCancelable(false) blocks back and outside taps.
                builder.setCancelable(false)
                        .setView(view)
                        .setPositiveButton(R.string.TXT_OK, null)
                        .setNegativeButton(R.string.TXT_CANCEL, null);
                final AlertDialog dialog = builder.create();
                // The original idToken, the names and the cancelled flag (false on this path) are
                // kept so a failed retry can call onGoogleSignInComplete again with them.
                GoogleEmailDialogListener emailListener = new GoogleEmailDialogListener(this, edtEmail, idToken, firstName, lastName, cancelled);
                dialog.setOnShowListener(emailListener);
                dialog.show();
            } else if (errorObject != null && !TextUtils.isEmpty(errorObject.optString("message"))) {
                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity).setMessage(errorObject.optString("message"))
                        .setPositiveButton(R.string.TXT_OK, new GoogleDismissOnClickListener());
                if (!TextUtils.isEmpty(errorObject.optString("title"))) {
                    alertDialogBuilder.setTitle(errorObject.optString("title"));
                }
                // The dialog is shown only while the activity is not finishing, so no window is
                // attached to an activity that is closing.
                if (!activity.isFinishing()) {
                    alertDialogBuilder.create().show();
                }
                // After a displayed error the Google client is signed out, but only when the
                // presenter still has an activity to scope the Task listener to; the empty
                // listener ignores the result. Errors with no message never reach this point.
                AccountSignInHelper signInHelper = activity.presenter;
                if (signInHelper.activity != null) {
                    signInHelper.signInClient
                            .signOut()
                            .addOnCompleteListener(signInHelper.activity, new EmptyTaskCompleteListener());
                }
            }
        }
    }

    /**
     * Holds what the retry needs and installs the email dialog's button listeners when it is
     * shown.
     */
    static final class GoogleEmailDialogListener implements DialogInterface.OnShowListener {
        final GoogleLoginHandler handler;
        final EditText emailInput;
        final String idToken;
        private final String firstName;
        private final String lastName;
        private final boolean cancelled;

        GoogleEmailDialogListener(GoogleLoginHandler handler, EditText emailInput, String idToken, String firstName, String lastName, boolean cancelled) {
            this.handler = handler;
            this.emailInput = emailInput;
            this.idToken = idToken;
            this.firstName = firstName;
            this.lastName = lastName;
            this.cancelled = cancelled;
        }

        @Override
        public void onShow(DialogInterface dialog) {
            // getButton is called here because the buttons exist once the dialog is shown; setting
            // View listeners replaces the default handling that would close the dialog.
            final AlertDialog d = (AlertDialog) dialog;
            Button btnCancel = d.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnCancel.setOnClickListener(new GoogleDismissClickListener(dialog));
            Button btnOK = d.getButton(AlertDialog.BUTTON_POSITIVE);
            btnOK.setOnClickListener(new GoogleSubmitClickListener(this, dialog));
        }
    }

    /**
     * Checks the entered address and, when it is valid, sends the Google retry with it.
     */
    static final class GoogleSubmitClickListener implements View.OnClickListener {
        final DialogInterface dialog;
        final GoogleEmailDialogListener emailListener;
        public GoogleSubmitClickListener(GoogleEmailDialogListener listener, DialogInterface dialog) {
            emailListener = listener;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            try {
                // The Polish locale checks against EmailValidator.PL_EMAIL_PATTERN. Every other
                // locale passes null.
                if (!EmailValidator.isValidEmailPattern(emailListener.emailInput.getText(), LocaleHelper.isPL() ? EmailValidator.PL_EMAIL_PATTERN : null)) {
                    // An invalid address only shows a toast; the dialog stays open for another
                    // try.
                    CompatToast compatToast = CompatToast.makeText(emailListener.handler.activity, R.string.DLG_TEXT_UNABLE_SIGN_IN_EMAIL, Toast.LENGTH_LONG);
                    compatToast.show();
                } else {
                    // successful, do further processing
                    dialog.dismiss();
                    // Shown before the invite lookup; GoogleLoginResultCallback dismisses it on
                    // either outcome.
                    SigninActivity.showProgressDialog(emailListener.handler.activity);
                    // Both stay empty unless a deferred invite code exists; then the code is sent
                    // as token and the invite URL as extra.
                    String token = "";
                    String extra = "";
                    String fbDeferredDeepLinkCode = DeepLinkManager.sharedController().getInviteCode();
                    if (!TextUtils.isEmpty(fbDeferredDeepLinkCode)) {
                        token = fbDeferredDeepLinkCode;
                        extra = DeepLinkManager.sharedController().getInviteUrl();
                    }
                    // The email comes first, then the names and the idToken. The Editable is
                    // turned into a String at click time.
                    AccountManager.tryLoginUsingGoogleSignToken(
                            "" + emailListener.emailInput.getText(),
                            emailListener.firstName,
                            emailListener.lastName,
                            emailListener.idToken,
                            token,
                            extra,
                            new GoogleLoginResultCallback(this));
                }
            } catch (Exception e) {
                // Exceptions from validation, the invite lookup or the login call are printed and
                // otherwise dropped.
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the result of the e-mail retry, dismissing the progress indicator before anything
     * else.
     */
    static final class GoogleLoginResultCallback implements AccountManager.AccountCallback {
        final GoogleSubmitClickListener submitClickListener;
        public GoogleLoginResultCallback(GoogleSubmitClickListener submitClickListener) {
            this.submitClickListener = submitClickListener;
        }

        @Override
        public void onSuccess(JSONObject jsonObj) {
            SigninActivity.dismissProgressDialog(submitClickListener.emailListener.handler.activity);
            // A success result counts only when AccountManager now holds a login; otherwise
            // nothing further happens.
            if (AccountManager.hasLogin()) {
                SigninActivity.onGoogleLoginSuccess(submitClickListener.emailListener.handler.activity);
            }
        }

        @Override
        public void onFailure(JSONObject jsonObj) {
            SigninActivity.dismissProgressDialog(submitClickListener.emailListener.handler.activity);
            // A non-null error re-enters onGoogleSignInComplete with the first attempt's values. A
            // repeated error 25 reopens the email dialog, and any other error with a message shows
            // it and signs the Google client out. A null error ends the flow with no message.
            if (jsonObj != null) {
                GoogleEmailDialogListener emailListener = submitClickListener.emailListener;
                emailListener.handler
                        .onGoogleSignInComplete(
                                emailListener.cancelled,
                                emailListener.idToken,
                                emailListener.firstName,
                                emailListener.lastName,
                                jsonObj);
            }
        }
    }

    /**
     * Dismisses the plain error dialog from its OK button.
     */
    static final class GoogleDismissOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Cancel button of the email dialog; since the dialog is not cancelable, this or a valid
     * submission is what closes it.
     */
    static final class GoogleDismissClickListener implements View.OnClickListener {
        final DialogInterface dialog;
        public GoogleDismissClickListener(DialogInterface dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }
}

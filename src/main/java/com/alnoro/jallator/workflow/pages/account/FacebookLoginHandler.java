/*
 * Handles the end of a Facebook sign-in. When AccountManager holds a login it hands control to
 * SigninActivity. When the server answers with error 25, it opens a dialog that asks for an e-mail
 * address and retries the login with it. The dialog's OnShowListener installs the button
 * listeners, the submit listener validates the address and calls
 * AccountManager.tryLoginUsingFacebookToken, and the result callback either finishes the login or
 * feeds the new error back into onFBSignInComplete, so the dialog can reappear as long as the
 * server keeps asking. The submit and result listeners reach the activity through their references
 * back to the handler, which keeps the token and names from the first attempt.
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
import app.analytics.tracking.LocaleHelper;
import app.log.AnalyticsEvents;
import app.elrebex.CompatToast;
import app.validation.EmailValidator;

import org.json.JSONObject;

/**
 * Handles callbacks from {@link FacebookLoginHelper}
 */
public final class FacebookLoginHandler implements FacebookLoginHelper.SignInCallback {
    /**
     * Activity that hosts the dialogs and the progress indicator; the nested listeners reach it
     * through this field.
     */
    public final SigninActivity activity;

    public FacebookLoginHandler(SigninActivity activity) {
        this.activity = activity;
    }

    /**
     * @param cancelled Whether the user cancels the login
     * @param firstName First name given by facebook
     * @param lastName Last name given by facebook
     * @param token Token given by facebook
     * @param errorObject Login failure info from the server.
     */
    @Override
    public final void onFBSignInComplete(boolean cancelled, final String firstName, final String lastName, final String token, JSONObject errorObject) {
        // Dismissed before any check, so no progress indicator is left behind on any path,
        // including a cancelled login.
        SigninActivity.dismissProgressDialog(activity);

        if (cancelled) {
            return;
        }

        // Success is judged by AccountManager's stored login state, not by errorObject;
        // errorObject is only read when no login is held.
        if (AccountManager.hasLogin()) {
            SigninActivity.onFacebookLoginSuccess(activity);
        } else {
            // The server returned an error. Handle it.
            int errorCode = errorObject == null ? Integer.MIN_VALUE : errorObject.optInt("error");
            // 25: the server needs an e-mail address to finish the sign in
            if (errorCode == 25) {
                // re-enter email
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_enter_email, null);
                // errorObject cannot be null in this branch: a null object maps to
                // Integer.MIN_VALUE, which never equals 25. The message and title views are filled
                // and made visible only when the server sends non-empty text for them.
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
                // setCancelable(false) blocks closing by back or an outside tap. The buttons get
                // null listeners here and real ones in the OnShowListener, because a builder
                // listener would close the dialog on every tap, even for an invalid address.
                builder.setCancelable(false)
                        .setView(view)
                        .setPositiveButton(R.string.TXT_OK, null)
                        .setNegativeButton(R.string.TXT_CANCEL, null);
                final AlertDialog dialog = builder.create();
                // cancelled is always false here, since the method returned earlier when it was
                // true; it is kept so a retry can call onFBSignInComplete with the same arguments.
                FacebookEmailDialogListener listener = new FacebookEmailDialogListener(this, edtEmail, token, firstName, lastName, cancelled);
                dialog.setOnShowListener(listener);
                dialog.show();
            } else if (errorObject != null && !TextUtils.isEmpty(errorObject.optString("message")) && !activity.isFinishing()){
                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity).setMessage(errorObject.optString("message"))
                        .setPositiveButton(R.string.TXT_OK, new FacebookDismissOnClickListener());
                if (!TextUtils.isEmpty(errorObject.optString("title"))) {
                    alertDialogBuilder.setTitle(errorObject.optString("title"));
                }
                alertDialogBuilder.create().show();
            }
        }
    }

    /**
     * Carries the token, names and input field the submit step needs, and wires the email dialog's
     * buttons once it is shown.
     */
    static final class FacebookEmailDialogListener implements DialogInterface.OnShowListener {
        final FacebookLoginHandler handler;
        final EditText emailInput;
        final String accessToken;
        private final String firstName;
        private final String lastName;
        private final boolean cancelled;

        FacebookEmailDialogListener(FacebookLoginHandler handler, EditText emailInput, String accessToken, String firstName, String lastName, boolean cancelled) {
            this.handler = handler;
            this.emailInput = emailInput;
            this.accessToken = accessToken;
            this.firstName = firstName;
            this.lastName = lastName;
            this.cancelled = cancelled;
        }

        @Override
        public void onShow(DialogInterface dialog) {
            // The buttons are looked up here because they exist once the dialog is shown;
            // replacing their View listeners keeps the dialog open until code dismisses it.
            final AlertDialog d = (AlertDialog) dialog;
            Button btnCancel = d.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnCancel.setOnClickListener(new FacebookDismissClickListener(dialog));
            Button btnOK = d.getButton(AlertDialog.BUTTON_POSITIVE);
            btnOK.setOnClickListener(new FacebookSubmitClickListener(this, dialog));
        }
    }

    /**
     * Validates the typed address and, when it passes, starts the Facebook login again with that
     * e-mail.
     */
    static final class FacebookSubmitClickListener implements View.OnClickListener {
        final DialogInterface dialog;
        final FacebookEmailDialogListener emailListener;
        public FacebookSubmitClickListener(FacebookEmailDialogListener listener, DialogInterface dialog) {
            emailListener = listener;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            try {
                // The Polish locale checks against EmailValidator.PL_EMAIL_PATTERN. Every other
                // locale passes null.
                if (!EmailValidator.isValidEmailPattern(emailListener.emailInput.getText(), LocaleHelper.isPL() ? EmailValidator.PL_EMAIL_PATTERN : null)) {
                    // An invalid address shows a toast and leaves the dialog open, so the user can
                    // correct it and press OK again.
                    CompatToast compatToast = CompatToast.makeText(emailListener.handler.activity, R.string.DLG_TEXT_UNABLE_SIGN_IN_EMAIL, Toast.LENGTH_LONG);
                    compatToast.show();
                } else {
                    // successful, do further processing
                    dialog.dismiss();
                    // The invite values travel as a pair: with no invite code both are sent as
                    // empty strings; with a code, token carries it and extra carries the invite
                    // URL.
                    String token = "";
                    String extra = "";
                    String fbDeferredDeepLinkCode = DeepLinkManager.sharedController().getInviteCode();
                    if (!TextUtils.isEmpty(fbDeferredDeepLinkCode)) {
                        token = fbDeferredDeepLinkCode;
                        extra = DeepLinkManager.sharedController().getInviteUrl();
                    }
                    // FacebookLoginResultCallback dismisses this progress indicator on both
                    // outcomes.
                    SigninActivity.showProgressDialog(emailListener.handler.activity);
                    AccountManager.tryLoginUsingFacebookToken(
                            emailListener.accessToken,
                            "" + emailListener.emailInput.getText(),
                            emailListener.firstName,
                            emailListener.lastName,
                            token,
                            extra,
                            new FacebookLoginResultCallback(this));
                }
            } catch (Exception e) {
                // Any exception from validation, the invite lookup or the login call is printed
                // and otherwise ignored.
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the result of the e-mail retry and closes the progress indicator before acting on
     * it.
     */
    static final class FacebookLoginResultCallback implements AccountManager.AccountCallback {
        final FacebookSubmitClickListener submitClickListener;
        public FacebookLoginResultCallback(FacebookSubmitClickListener submitClickListener) {
            this.submitClickListener = submitClickListener;
        }

        @Override
        public void onSuccess(JSONObject jsonObj) {
            SigninActivity.dismissProgressDialog(submitClickListener.emailListener.handler.activity);
            // A success result still needs a stored login; without one, nothing further happens.
            if (AccountManager.hasLogin()) {
                SigninActivity.onFacebookLoginSuccess(submitClickListener.emailListener.handler.activity);
            }
        }

        @Override
        public void onFailure(JSONObject jsonObj) {
            SigninActivity.dismissProgressDialog(submitClickListener.emailListener.handler.activity);
            // AnalyticsEvents.accountLogInLogInReceivedFailure is called on every failure, whether
            // or not an error object came back.
            AnalyticsEvents.accountLogInLogInReceivedFailure();
            // A non-null error re-enters onFBSignInComplete with the first attempt's values. For
            // example, a second error 25 reopens the email dialog with the server's new message,
            // and any other error with a message shows the plain dialog. A null object ends the
            // flow with no message.
            if (jsonObj != null) {
                FacebookEmailDialogListener emailListener = submitClickListener.emailListener;
                emailListener.handler
                        .onFBSignInComplete(
                                emailListener.cancelled,
                                emailListener.firstName,
                                emailListener.lastName,
                                emailListener.accessToken,
                                jsonObj);
            }
        }
    }

    /**
     * Closes the plain error dialog from its OK button.
     */
    static final class FacebookDismissOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Cancel button of the email dialog; since the dialog is not cancelable, this or a valid
     * submission is what closes it.
     */
    static final class FacebookDismissClickListener implements View.OnClickListener {
        final DialogInterface dialog;
        public FacebookDismissClickListener(DialogInterface dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }
}

/*
 * Collects an email address and asks AccountManager to send a password reset for it. Setup wires
 * the email field and the continue button so that a button click and the keyboard send action both
 * run submitResetRequest, while a text watcher clears the field error and recolors the button as
 * the text changes. submitResetRequest checks the trimmed email with EmailValidator and shows an
 * alert plus an inline error when it fails. Otherwise it shows a progress dialog and passes the
 * email to tryResetPassword, whose callback either toasts the response message and closes the page
 * or adds an ErrorDialogFragment.
 */
package com.alnoro.jallator.workflow.bpages.account;

import app.media.AnalyticsTracker;
import app.analytics.tracking.ActivityMenus;
import app.elrebex.CompatToast;
import app.display.ScreenUtils;
import app.common.AppLog;
import account.AccountManager;
import app.analytics.tracking.LocaleHelper;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.helper.HelperMessages;
import com.alnoro.jallator.workflow.bpages.common.CommonEditLayout;
import com.alnoro.jallator.workflow.pages.account.ErrorDialogFragment;
import app.validation.EmailValidator;
import com.zalrolix.fpuk.R;

import org.json.JSONObject;

/**
 * Version B of forget password page for requesting email to reset the account password.
 */
public class FBYForgetPasswordViewControllerB extends FBYActivity implements ErrorDialogFragment.ErrorDialogListener {
    /**
     * Email input whose text is read and trimmed on submit, and whose inline error is shown on an
     * invalid submit and hidden by the watcher.
     */
    private CommonEditLayout emailLayout;
    private TextView continueButton;
    /**
     * Holds the dialog while a reset request is in flight; dismissProgressDialog sets it back to
     * null after dismissing it.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fbyforgetpassword_activity_b);
        setupViews();
        // Touches outside the form under the root view hide the soft keyboard.
        ScreenUtils.autoHideSoftKeyboardTouchOutSide(this, findViewById(R.id.root));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen reports the view again.
        AnalyticsTracker.sendTaplyticsView(this, "Account-ForgetPassword");
    }

    private void setupViews() {
        setmToolbar(R.id.toolbar);
        setupActionBar();

        emailLayout = findViewById(R.id.forgetpassword_email);
        continueButton = findViewById(R.id.tv_continue);
        continueButton.setText(LocaleHelper.getString(R.string.forget_password_next_b));
        // The click and the keyboard send action both lead to submitResetRequest, so validation is
        // identical either way.
        continueButton.setOnClickListener(this::onContinueClicked);

        emailLayout.setTitleText(LocaleHelper.getString(R.string.TXT_EMAIL));
        emailLayout.setHint(LocaleHelper.getString(R.string.email_example_text_b));
        emailLayout.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailLayout.setEditTextImeAction(EditorInfo.IME_ACTION_SEND);
        // The error text is configured here but stays hidden until showErrorText runs on an
        // invalid submit.
        emailLayout.setErrorText(LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_SIGN_IN_EMAIL));
        emailLayout.setOnEditorActionListener(this::onEditorAction);

        // Listener to clear field text error on user change.
        emailLayout.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before each edit, so an inline error from a failed submit disappears as
                // soon as the user types.
                emailLayout.hideError();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text skips the check, so clearing the field leaves the button in whatever
                // color it last had.
                if ((s != null) && !TextUtils.isEmpty(s)) {
                    // The PL locale passes PL_EMAIL_PATTERN and every other locale passes null to
                    // the validator.
                    boolean emailValid = EmailValidator.isValidEmailPattern(s, LocaleHelper.isPL() ? EmailValidator.PL_EMAIL_PATTERN : null);
                    setContinueEnabled(emailValid);
                }
            }
        });
    }

    private void onContinueClicked(View v) {
        submitResetRequest();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            submitResetRequest();
            // Returning true consumes the action, so the editor does not also run its default
            // handling.
            return true;
        }
        return false;
    }

    private void setupActionBar() {
        ActivityMenus.CommonSetActionbarIcon(this);
        TextView title = findViewById(R.id.tv_title);
        // The up arrow and the title are both set only when an action bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (title != null) {
                title.setText(R.string.forget_password);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // Any configuration change pins the screen to portrait, and an exception from either
            // call is logged, not rethrown.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            AppLog.error(e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, including non-home ones, so no selection reaches the
        // superclass.
        return true;
    }

    /**
     * Try to reset account password by requesting the entered email.
     */
    private void submitResetRequest() {
        // Trimming means surrounding spaces neither fail validation nor reach the request.
        String email = emailLayout.getText().trim();

        // If the entered email is invalid, show error dialog.
        boolean isEmailValid = EmailValidator.isValidEmailPattern(email, LocaleHelper.isPL() ? EmailValidator.PL_EMAIL_PATTERN : null);
        if (!isEmailValid) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_SIGN_IN_EMAIL));
                builder.setMessage(LocaleHelper.getString(R.string.input_invalid_email_try_b))
                        .setPositiveButton(R.string.TXT_OK, (dialog, id) -> onInvalidEmailAcknowledged(dialog, id));

                AlertDialog chooseDialog = builder.create();
                chooseDialog.show();

                // The same message also appears under the field, and the watcher hides it on the
                // next edit.
                emailLayout.showErrorText(LocaleHelper.getString(R.string.input_invalid_email_try_b));
            } catch (Exception e) {
                // Do nothing.
            }

            // Returning here means no progress dialog is shown and no request is sent for an
            // invalid email.
            return;
        }
        emailLayout.hideError();

        // A new dialog replaces the field on each submit, and the callback dismisses whichever one
        // is current.
        progressDialog = new ProgressDialog(this);
        String message = LocaleHelper.getString(R.string.forget_password_reset) + "...";
        progressDialog.setTitle(message);
        progressDialog.setMessage(LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG));
        progressDialog.show();

        AccountManager.tryResetPassword(email, new AccountManager.AccountCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    dismissProgressDialog();

                    String msg = response.optString(HelperMessages.KEY_MESSAGE);
                    CompatToast.makeText(FBYForgetPasswordViewControllerB.this, msg, Toast.LENGTH_LONG).show();
                    // Navigates back and then calls finish, so the activity closes after the
                    // toast.
                    onBackPressed();
                    finish();
                } catch (Exception e) {
                    // If showing the toast or leaving the page throws, the error is reported and
                    // logged, and the page may stay open.
                    AppLog.sendExceptionToGA(e);
                    app.log.Logger.e("error", "onSuccess: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(JSONObject error) {
                dismissProgressDialog();

                // The error JSON is not read; the message comes from AccountManager.getFailReason().
                ErrorDialogFragment errorFragment = ErrorDialogFragment.newInstance(AccountManager.getFailReason());
                // commitAllowingStateLoss lets the fragment be added even when the callback
                // arrives after the activity state was saved.
                getSupportFragmentManager().beginTransaction().add(errorFragment, "ErrorDialogFragment").commitAllowingStateLoss();
            }
        });
    }

    private void dismissProgressDialog() {
        // When the activity is finishing, this returns without dismissing and leaves the field
        // set.
        if (isFinishing()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Show the continue button as enabled (blue) or disabled (gray).
     *
     * @param enabled True for enabled, and False for disabled
     */
    private void setContinueEnabled(boolean enabled) {
        int drawable = enabled ? R.drawable.continue_drawable_blue : R.drawable.continue_drawable_gray;
        // Only the background changes, so the click listener stays active and submit still
        // validates on its own.
        continueButton.setBackground(ContextCompat.getDrawable(this, drawable));
    }

    @Override
    public void onErrorDialogDismiss(ErrorDialogFragment dfragment) {
        // Dismissing the fragment returns the user to the form to correct the email.
        dfragment.dismiss();
    }

    private static void onInvalidEmailAcknowledged(DialogInterface dialog, int id) {
        /* User clicked OK button */
    }
}

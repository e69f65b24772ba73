/*
 * Shows an account settings form with name, email, phone, password and invite-code fields, checks
 * the input locally and sends a single account update to the server. onCreateView wires the views
 * through setupViews and then setupListeners. onResume wipes the form, refills it from
 * AccountManager and refreshes the email-verification display. submitForm either submits through
 * submitPasswordChange or first asks for the current password through promptOldPassword. Every
 * dialog uses the context captured in onCreateView, and showProgress and hideProgress share the
 * single progressDialog reference around each server call.
 */
package com.alnoro.jallator.workflow.bpages.account;

import app.display.ScreenUtils;
import app.colors.EmojiUtils;
import app.common.AppLog;
import account.AccountManager;
import app.analytics.tracking.LocaleHelper;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.AddressFieldRules;
import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.helper.HelperMessages;
import com.zalrolix.views.TextCapWordsButton;
import app.core.ApiClient;
import app.core.MergeApiRequester;
import com.alnoro.jallator.workflow.bpages.common.CommonEditLayout;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.shippingaddress.AddressFieldFormatter;
import app.validation.EmailValidator;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChangePasswordFragment extends FBYBaseFragment {
    private static final String TAG = ChangePasswordFragment.class.getSimpleName();

    // Values
    private String email;
    /**
     * Set by submitForm from the current-password field each time the form is submitted; it is
     * overwritten, never accumulated.
     */
    private String oldPassword;
    /**
     * Captured in onCreateView; every AlertDialog and the ProgressDialog are built with it, so no
     * dialog can be shown before the view has been created.
     */
    private Context context;
    /**
     * Holds only the most recently shown progress dialog; hideProgress dismisses that one and
     * nulls the reference.
     */
    private ProgressDialog progressDialog;
    /**
     * Cancelled in onDestroy whenever it is non-null.
     */
    private AsyncTask<String, Void, JSONObject> task = null;

    // UI
    private CommonEditLayout firstNameLayout, lastNameLayout, emailLayout, phoneLayout;
    private CommonEditLayout oldPasswordLayout, newPasswordLayout, confirmPasswordLayout, inviteCodeLayout;
    private Button resendEmailButton;
    private Button changeButton;
    private TextView verifyNoticeTitle;

    /**
     * Gives the country-specific phone maximum length, formatting and validation, always keyed by
     * LocaleHelper.getCountryCode().
     */
    protected AddressFieldFormatter phoneFormatter = new AddressFieldFormatter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Required so that onCreateOptionsMenu is called and the log-out item is added.
        setHasOptionsMenu(true);
        context = getActivity();

        View view = inflater.inflate(R.layout.activity_changepassword_b, container, false);
        // hide the title bar
        view.findViewById(R.id.actionbar).setVisibility(View.GONE);

        Button btnChange = view.findViewById(R.id.btnChange);
        // The click runs validation only; nothing reaches the server unless submitForm finds no
        // errors.
        view.findViewById(R.id.btnChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        // For NL and BE locales the button's word capitalisation is turned off; the cast assumes
        // the layout's btnChange is a TextCapWordsButton and would throw otherwise. setupViews
        // repeats this on the same button.
        if (btnChange != null && (LocaleHelper.isNL() || LocaleHelper.isBE())) {
            TextCapWordsButton btn = (TextCapWordsButton) btnChange;
            btn.setTextCapWords(false);
        }
        // setupViews must run first, because setupListeners attaches watchers and click handlers
        // to the layouts and buttons that setupViews assigns.
        setupViews(view);
        setupListeners(view);
        return view;
    }


    private void setupViews(View view) {
        firstNameLayout = view.findViewById(R.id.accountsetting_firstname);
        // setFilters takes the whole array, so this length filter replaces any filters the field
        // already had.
        firstNameLayout.setFilters(new InputFilter[] { new AddressFieldRules.AddressLengthFilter() });

        lastNameLayout = view.findViewById(R.id.accountsetting_lastname);
        lastNameLayout.setFilters(new InputFilter[] { new AddressFieldRules.AddressLengthFilter() });

        emailLayout = view.findViewById(R.id.accountsetting_edtEmail);
        phoneLayout = view.findViewById(R.id.accountsetting_phonenumber);

        oldPasswordLayout = view.findViewById(R.id.accountsetting_edtOldPass);
        newPasswordLayout = view.findViewById(R.id.accountsetting_edtNewPass);
        confirmPasswordLayout = view.findViewById(R.id.accountsetting_edtConfirmNewPass);
        inviteCodeLayout = view.findViewById(R.id.edtInviteCode);
        verifyNoticeTitle = view.findViewById(R.id.update_address_notice_title);
        resendEmailButton = view.findViewById(R.id.btnResendEmail);

        changeButton = view.findViewById(R.id.btnChange);
        if (changeButton != null && (LocaleHelper.isNL() || LocaleHelper.isBE())) {
            TextCapWordsButton btn = (TextCapWordsButton) changeButton;
            btn.setTextCapWords(false);
        }

        firstNameLayout.setTitleText(LocaleHelper.getString(R.string.create_account_firstname));
        lastNameLayout.setTitleText(LocaleHelper.getString(R.string.create_account_lastname));
        emailLayout.setTitleText(LocaleHelper.getString(R.string.TXT_EMAIL));
        phoneLayout.setTitleText(LocaleHelper.getString(R.string.shippingaddress_phonenumber));
        oldPasswordLayout.setTitleText(LocaleHelper.getString(R.string.strCurrentPassword));
        newPasswordLayout.setTitleText(LocaleHelper.getString(R.string.strNewPassword));
        confirmPasswordLayout.setTitleText(LocaleHelper.getString(R.string.strConfirmNewPassword));

        inviteCodeLayout.getEditText().setEms(10);  // make input box wide enough for 10 chars

        // Widens the phone box to about 10 characters, as is done for the invite code.
        phoneLayout.getEditText().setEms(10);

        firstNameLayout.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        lastNameLayout.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        emailLayout.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Lets the keyboard's action move focus on to the next field instead of closing the
        // keyboard.
        emailLayout.getEditText().setImeOptions(EditorInfo.IME_FLAG_NAVIGATE_NEXT);

        phoneLayout.getEditText().setEms(10);

        phoneLayout.setInputType(InputType.TYPE_CLASS_PHONE);

        oldPasswordLayout.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPasswordLayout.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordLayout.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Runs after the password input types are set, so each password field ends up with the
        // email field's typeface regardless of any font the password input type applied.
        oldPasswordLayout.setTypeface(emailLayout.getTypeface());
        newPasswordLayout.setTypeface(emailLayout.getTypeface());
        confirmPasswordLayout.setTypeface(emailLayout.getTypeface());

        // Read once when the view is built, so a country change takes effect only when the view is
        // created again.
        int phoneMaxLength = phoneFormatter.getMaxLength(LocaleHelper.getCountryCode());
        
        phoneLayout.setFilters(new InputFilter[] { new InputFilter.LengthFilter(phoneMaxLength) });
        // Reformats the phone number after each edit into the formatter's layout for the current
        // country.
        phoneLayout.addTextWatcher(new TextWatcher() {
            @Override
            public synchronized void afterTextChanged(Editable s) {
                try {
                    // An empty field is left alone, so the user can delete the whole number
                    // without it being reformatted.
                    if (TextUtils.isEmpty(s.toString())) {
                        return;
                    }

                    String formatted = phoneFormatter.format(s.toString(), LocaleHelper.getCountryCode());

                    // The text is replaced only when formatting changes it. clear and append each
                    // fire afterTextChanged again, so the watcher is detached while they run and
                    // attached again afterwards.
                    if (!formatted.equals(s.toString())) {
                        // remove this watcher while replacing the text to avoid recursion
                        phoneLayout.removeTextWatcher(this);

                        s.clear();
                        s.append(formatted);

                        phoneLayout.addTextWatcher(this);
                    }
                }
                catch (Exception ex) {
                    // If formatting throws, the exception is reported and the field keeps the text
                    // as typed.
                    AppLog.sendExceptionToGA(ex);
                }
            }

            // Ignored callbacks
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Removes emoji from a field as it changes and puts the cursor back where it belongs. On the
     * email field it also restores the normal text colour once the user edits.
     */
    class EmojiStripWatcher implements TextWatcher {
        CommonEditLayout layout;

        public EmojiStripWatcher(CommonEditLayout editableText) {
            layout = editableText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Copies the first-name field's colours onto the email text, undoing the warning
            // colour that updateVerificationState sets for email status 1.
            if (layout == emailLayout && emailLayout != null) {
                emailLayout.getEditText().setTextColor(firstNameLayout.getEditText().getTextColors());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // removedCount is the number of chars the emoji removal dropped, which counts a
            // surrogate-pair emoji as two.
            String filteredText = EmojiUtils.removeEmoji(s.toString());
            int removedCount = s.toString().length() - filteredText.length();

            if (!filteredText.equals(s.toString())) {
                // workaround to stop infinite loop
                layout.removeTextWatcher(this);

                layout.setText(filteredText);
                // Example: with "ab" typed, pasting a two-char emoji at start 2 gives count 2; the
                // filtered text is "ab" with removedCount 2, so the cursor goes to 2+2-2=2, the
                // end of the text.
                int cursor = start + count - removedCount;
                // Clamps the cursor to the text length so setSelection is never given a position
                // past the end.
                if (cursor >= filteredText.length()) {
                    cursor = filteredText.length();
                }
                layout.setSelection(cursor);

                layout.addTextWatcher(this);
            }
        }
    }

    private void setupListeners(View view) {
        // Every text field except phone gets emoji stripping; phone uses the formatting watcher
        // added in setupViews.
        firstNameLayout.addTextWatcher(new EmojiStripWatcher(firstNameLayout));
        lastNameLayout.addTextWatcher(new EmojiStripWatcher(lastNameLayout));
        emailLayout.addTextWatcher(new EmojiStripWatcher(emailLayout));
        oldPasswordLayout.addTextWatcher(new EmojiStripWatcher(oldPasswordLayout));
        newPasswordLayout.addTextWatcher(new EmojiStripWatcher(newPasswordLayout));
        confirmPasswordLayout.addTextWatcher(new EmojiStripWatcher(confirmPasswordLayout));
        inviteCodeLayout.addTextWatcher(new EmojiStripWatcher(inviteCodeLayout));

        view.findViewById(R.id.btnInviteCodeHelp).setOnClickListener(v -> showInviteCodeHelp(v));

        // For these locales the resend button is raised to 60dp. The cast assumes that the
        // button's parent is a LinearLayout.
        if (resendEmailButton != null && (LocaleHelper.isES() || LocaleHelper.isDE() || LocaleHelper.isAT() || LocaleHelper.isFR() || LocaleHelper.isIT() || LocaleHelper.isBE())) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)resendEmailButton.getLayoutParams();
            params.height = ScreenUtils.dipToPixels(60);
            resendEmailButton.setLayoutParams(params);
        }

        resendEmailButton.setOnClickListener(v -> resendEmail(v));
    }

    private void showInviteCodeHelp(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.str_invite_code_help_title));
        builder.setPositiveButton(R.string.TXT_OK, null);
        builder.setMessage(context.getResources().getString(R.string.str_invite_code_help_msg));
        builder.create().show();
    }

    /**
     * Checks the email first and shows the error without any request if it fails. Otherwise it
     * shows progress and asks the server to resend the verification email. Both callbacks hide the
     * progress and show the server's message, titled when the response has a title.
     */
    private void resendEmail(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // ignoreClick does nothing, so OK simply closes the dialog.
        builder.setPositiveButton(R.string.TXT_OK, (dialog, which) -> ignoreClick(dialog, which));

        String email = emailLayout.getText().toString().trim();
        String patternString = null;
        String errorMessage = "";

        // Poland uses its own email pattern; other locales pass null and leave the pattern choice
        // to EmailValidator.
        if (LocaleHelper.isPL()) {
            patternString = EmailValidator.PL_EMAIL_PATTERN;
        }
        if (!EmailValidator.isValidEmailPattern(email, patternString)) {
            errorMessage += LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_SIGN_IN_EMAIL);
        }

        if (!errorMessage.isEmpty()) {
            builder.setMessage(errorMessage);
            builder.create().show();
            return;
        }

        // Shown before the asynchronous call; each callback hides it again.
        showProgress(R.string.TXT_PAYPAL_SUBMITTING, R.string.TXT_GETTING_HISTORY_MSG );

        ApiClient.getsInstance().resendVerificationEmail(email, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                hideProgress();
                String message = json.optString(HelperMessages.KEY_MESSAGE);
                // No dialog appears when the response carries no message, so the user then sees
                // only the progress closing.
                if (json != null && !TextUtils.isEmpty(message)) {
                    showDialog(json.optString("title"), message);
                }
            }

            @Override
            public void onError(JSONObject error) {
                hideProgress();
                String errorMessage = error.optString(HelperMessages.KEY_MESSAGE);
                if (error != null && !TextUtils.isEmpty(errorMessage)) {
                    showDialog(error.optString("title"), errorMessage);
                }
            }
        });
    }

    /**
     * Creates a new dialog on every call and replaces the stored reference; the title is a
     * resource id, and the message is resolved through LocaleHelper.
     */
    private void showProgress(int titleId, int messageId) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(titleId);
        progressDialog.setMessage(LocaleHelper.getString(messageId));
        progressDialog.show();
    }

    private void hideProgress() {
        // After the first call dismisses and clears the dialog, later calls do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //
    // Optional prompt for old password
    //

    private void promptOldPassword(String email, String oldPassword, String newPassword, String firstName, String lastName, String phone, String inviteCode) {
        // Asks for the current password in a dialog. The submit logic sits in the dismiss
        // listener, so OK, back or a tap outside all reach it. An empty entry shows the
        // input-password message and sends nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_input_password, null);

        // If the inflated layout lacks this id the reference is null, and the dismiss listener
        // then returns without doing anything.
        EditText accountSettingOldPasswordEdittext = mView.findViewById(R.id.accountsetting_edtOldPass);

        builder.setView(mView).setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (accountSettingOldPasswordEdittext == null) {
                    return;
                }
                if (!TextUtils.isEmpty(accountSettingOldPasswordEdittext.getText().toString())) {
                    // without a new password, the entered old password is sent as both the old and the new password
                    String submittedNewPassword;
                    if (TextUtils.isEmpty(newPassword)) {
                        submittedNewPassword = accountSettingOldPasswordEdittext.getText().toString();
                    }
                    else {
                        submittedNewPassword = newPassword;
                    }
                    // The password typed in the dialog becomes the old password, replacing the
                    // empty value passed in from submitForm.
                    submitPasswordChange(email, accountSettingOldPasswordEdittext.getText().toString(), submittedNewPassword,
                            firstName, lastName, phone, inviteCode);
                } else {
                    // A null title makes showDialog leave the title out.
                    showDialog(null,
                            LocaleHelper.getString(R.string.TXT_INPUT_PASSWORD));
                }
            }
        }).create().show();
    }

    /**
     * Used as the OK handler of the resendEmail error dialog; the button closes the dialog on its
     * own.
     */
    private static void ignoreClick(DialogInterface dialog, int which) {
        //ignore
    }

    /**
     * The title is fixed, and the message is submitForm's accumulated list of errors, one per
     * line.
     */
    private void showError(String errorMessage) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.DLG_TITLE_UNABLE_CHANGE_PASSWORD)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Sends names, phone, invite code, email and both passwords in one updateAccount call, so a
     * profile-only change also goes through here.
     */
    private void submitPasswordChange(String email, String oldPassword, String newPassword, String firstName, String lastName, String phone, String inviteCode) {
        showProgress(R.string.DLG_TITLE_CHANGING, R.string.TXT_GETTING_HISTORY_MSG);
        if (TextUtils.isEmpty(newPassword)) {
            // without a new password, the old password is sent as the new one
            newPassword = oldPassword;
        }
        // The arguments are in a different order from this method's parameters: email, old
        // password, phone, first name, last name, new password, invite code.
        ApiClient.getsInstance().updateAccount(email, oldPassword, phone, firstName, lastName, newPassword, inviteCode, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                hideProgress();
                String message;

                // Prefers the server's non-empty message and otherwise falls back to the localized
                // "updated" text.
                if (json.has(HelperMessages.KEY_MESSAGE) && !TextUtils.isEmpty(json.optString(HelperMessages.KEY_MESSAGE))) {
                    message = json.optString(HelperMessages.KEY_MESSAGE);
                } else {
                    message = LocaleHelper.getString(R.string.TXT_UPDAATED_USER_PASSWORD);
                }

                // update active account object to save info we changed
                AccountManager.updateAccountInfo(json);

                // save the updated account info to account settings storage
                AccountManager.saveAccountInfo(json);

                // A dialog appears on every success, because message always ends up as either the
                // server text or the localized fallback.
                if (json != null && !TextUtils.isEmpty(message)) {
                    showDialog(json.optString("title"), message);
                }

                // Any exception while clearing the password fields is swallowed, so the
                // verification refresh below still runs.
                try {
                    clearPasswordFields();
                } catch (Exception x) {
                    // ignored
                }

                // Runs last, so the email status just saved is reflected in the button and notice.
                // A screen closed while the request ran has nothing left to update.
                if (!isAdded()) {
                    return;
                }
                updateVerificationState();
            }

            @Override
            public void onError(JSONObject error) {
                // Progress is always hidden. An error with no message shows no dialog at all.
                hideProgress();
                if (error != null && !TextUtils.isEmpty(error.optString(HelperMessages.KEY_MESSAGE))) {
                    showDialog(error.optString("title"), error.optString(HelperMessages.KEY_MESSAGE));
                }
            }
        });
    }

    // Validate inputs before contacting the server
    private void submitForm() {
        // The trimmed email is kept both in the field and in this local variable.
        String email = this.email = emailLayout.getText().toString().trim();
        String errorMessage = "";
        String patternString = null;
        if (LocaleHelper.isPL()) {
            patternString = EmailValidator.PL_EMAIL_PATTERN;
        }
        if (!EmailValidator.isValidEmailPattern(email, patternString)) {
            // Each message ends with CRLF so that several errors stack on separate lines in
            // showError. The phone message, added last, has no line break.
            errorMessage += LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_SIGN_IN_EMAIL) + "\r\n";
        }

        // Validate names
        String firstName = firstNameLayout.getText().toString();

        // Names are not trimmed, so a name made only of spaces passes this check.
        if (firstName.length() < 1) {
            errorMessage += LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_SIGN_UP_FN) + "\r\n";
        }

        String lastName = lastNameLayout.getText().toString();
        if (lastName.length() < 1) {
            errorMessage += LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_SIGN_UP_LN) + "\r\n";
        }

        String phone = phoneLayout.getText().toString();

        oldPassword = oldPasswordLayout.getText().toString();
        String newPassword = newPasswordLayout.getText().toString();
        String confirmPassword = confirmPasswordLayout.getText().toString();

        // validate passwords if the old or the new password is entered
        if (!oldPassword.isEmpty() || !newPassword.isEmpty()) {
            // When both the old and new password are empty, neither password is checked, which
            // allows an update of profile details only.
            if (!AccountManager.isValidPassword(oldPassword)) {
                errorMessage += LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_CHANGE_PASSWORD_CPIC) + "\r\n";
            }
            if (!AccountManager.isValidPassword(newPassword)) {
                errorMessage += LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_CHANGE_PASSWORD_NPLC) + "\r\n";
            }
        }

        // confirm password must match new password entry regardless
        if (newPassword.compareTo(confirmPassword) != 0) {
            // Example: new password "abc" with an empty confirmation adds this error even when no
            // old password was entered.
            errorMessage += LocaleHelper.getString(R.string.DLG_TEXT_UNABLE_CHANGE_PASSWORD_PNM) + "\r\n";
        }

        // validate phone
        if (phone.isEmpty()) {
            // All three phone checks add the same message, and the else-if chain means it is added
            // at most once.
            errorMessage += LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_PHONE_INVA);
        } else if (!phoneFormatter.matchesFormat(phone, LocaleHelper.getCountryCode())) {
            errorMessage += LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_PHONE_INVA);
        } else if (!phoneFormatter.isValid(phone, LocaleHelper.getCountryCode())) {
            errorMessage += LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_PHONE_INVA);
        }

        // invite-code
        String inviteCode = inviteCodeLayout.getText().toString();

        // If there's error, show error.
        if (!TextUtils.isEmpty(errorMessage)) {
            // Any collected error stops the submission; nothing is sent to the server.
            showError(errorMessage);
        } else {
            // The current password is requested only when the email differs from the stored one
            // and none was entered. An unchanged email goes straight to submission, even with an
            // empty old password.
            if (AccountManager.getEmail().compareTo(email) != 0  // only require old password if we are changing the email address on the account,
                    && TextUtils.isEmpty(oldPassword)) {
                // prompt for the user's current password
                promptOldPassword(email, oldPassword, newPassword, firstName, lastName, phone, inviteCode);
            } else {
                // Contact the server!
                submitPasswordChange(email, oldPassword, newPassword, firstName, lastName, phone, inviteCode);
            }
        }
    }

    @Override
    public void onPause() {
        // Only the superclass behaviour; no state is saved here.
        super.onPause();
    }

    @Override
    public void onResume() {
        // Every resume first wipes the form, so unsaved edits are lost. Logged-in users get their
        // names, email and phone back from AccountManager, while the password and invite fields
        // stay empty. Filling phone triggers its formatting watcher.
        super.onResume();

        // Clear all fields
        clearFields();

        if (AccountManager.hasLogin()) {
            firstNameLayout.setText(AccountManager.getAccountFirstName());
            lastNameLayout.setText(AccountManager.getAccountLastName());
            emailLayout.setText(AccountManager.getEmail());
            phoneLayout.setText(AccountManager.getAccountPhoneNumber());
        }
        // Runs even when no one is logged in, in which case it changes nothing.
        updateVerificationState();
    }

    /**
     * Re-enables the change button first, so only email status 2 leaves it disabled. Status 1
     * shows the verify notice and colours the email as missing. Status 2 shows the sent notice
     * with the address and the resend button. Any other status hides both.
     */
    private void updateVerificationState() {
        if (AccountManager.hasLogin()) {
            changeButton.setEnabled(true);

            // Verification button needs to be updated to reflect the current state.
            if (AccountManager.getEmailStatus() == 1) {
                verifyNoticeTitle.setVisibility(View.VISIBLE);
                resendEmailButton.setVisibility(View.GONE);
                verifyNoticeTitle.setText(R.string.TXT_ACCOUNT_VERIFY_TITLE);
                // This colour stays until the user edits the email, when EmojiStripWatcher
                // restores the normal colour.
                emailLayout.getEditText().setTextColor(getResources().getColor(R.color.update_address_missing_color));
            } else if (AccountManager.getEmailStatus() == 2) {
                verifyNoticeTitle.setVisibility(View.VISIBLE);
                resendEmailButton.setVisibility(View.VISIBLE);
                changeButton.setEnabled(false);
                verifyNoticeTitle.setText(getString(R.string.TXT_ACCOUNT_VERIFY_TITLE_EMAIL_SENT, AccountManager.getEmail()));
            } else {
                resendEmailButton.setVisibility(View.GONE);
                verifyNoticeTitle.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // cancel(true) may interrupt a running task; any exception is logged so that
            // super.onDestroy still runs.
            if (task != null) {
                task.cancel(true);
            }
        } catch (Exception e) {
            AppLog.error(e.toString());
        }
        super.onDestroy();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the superclass behaviour.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves the menu with only the single log-out entry added below.
        menu.clear();
        // && binds tighter than ||, so the sign-out wording is used for France or for Belgium in
        // French. The item id is TXT_LOG_OUT in either case.
        if (LocaleHelper.isFR() || LocaleHelper.isBE() && LocaleHelper.isLaunguageFR())
            menu.add(Menu.NONE, R.string.TXT_LOG_OUT, 0, LocaleHelper.getString(R.string.TXT_SIGNOUT));
        else
            menu.add(Menu.NONE, R.string.TXT_LOG_OUT, 0, LocaleHelper.getString(R.string.TXT_LOG_OUT));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both string ids are accepted as the log-out action.
        if (item.getItemId() == R.string.TXT_LOG_OUT || item.getItemId() == R.string.TXT_SIGNOUT) {
            app.log.Logger.d(TAG, "onOptionsItemSelected: ");
            // logout is triggered by user

            AccountManager.logoutByUser();

            // These names are passed as exclusions to the merge request made after logging out.
            ArrayList<String> sessionExcludes = new ArrayList<>();
            sessionExcludes.add("ab");
            sessionExcludes.add("activity");
            sessionExcludes.add("register");
            sessionExcludes.add("preferences");

            MergeApiRequester.getInstance().requestMergeData(true, false, sessionExcludes, null);

            // Resets the app state, then tells the host to show its logged-out screens, but only
            // when the host is a StartActivity.
            PurpleRainApp.getLastInstance().setAppState(PurpleRainApp.AppState.Default);
            if (getActivity() != null && getActivity() instanceof StartActivity) {
                ((StartActivity)getActivity()).onLoggedOut();
            }

            return true;
        }

        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    // Clear all fields
    private void clearFields() {
        // setText fires the attached watchers, and the empty phone text makes its formatter return
        // early.
        firstNameLayout.setText("");
        lastNameLayout.setText("");
        emailLayout.setText("");
        phoneLayout.setText("");
        inviteCodeLayout.setText("");

        clearPasswordFields();
    }

    /**
     * Also called after a successful update, so the typed passwords do not stay on screen.
     */
    private void clearPasswordFields() {
        oldPasswordLayout.setText("");
        newPasswordLayout.setText("");
        confirmPasswordLayout.setText("");
    }

    /**
     * An empty or null title is left out. Any exception while building or showing the dialog is
     * reported rather than thrown.
     */
    private void showDialog(String title, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.setMessage(message).setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        } catch (Exception ex) {
            AppLog.sendExceptionToGA(ex);
        }
    }

    /**
     * Nothing is released here.
     */
    @Override
    protected void release() {

    }
}

/*
 * When its dialog is dismissed, reads the password typed in the held EditText and either submits a
 * password change through the fragment or shows an alert asking for a password. Every other value
 * is captured at construction and passed through unchanged. The confirmation argument falls back
 * to the typed text when the stored password is empty.
 */
package app.account.callbacks;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.alnoro.jallator.workflow.pages.account.ChangePasswordFragment;
import com.zalrolix.fpuk.R;

import app.analytics.tracking.LocaleHelper;

public final class ChangePasswordDismissListener implements DialogInterface.OnDismissListener {
    public final ChangePasswordFragment fragment;
    public final EditText text;
    public final String title;
    public final String defaultValue;
    public final String extra1;
    public final String extra2;
    public final String extra3;
    public final String extra4;

    /**
     * The email argument is stored in title and the password argument in defaultValue. title is
     * later forwarded as the first submit argument, and defaultValue feeds the confirmation.
     */
    public ChangePasswordDismissListener(ChangePasswordFragment fragment, EditText text, String email, String password, String extra1, String extra2, String extra3, String extra4) {
        this.fragment = fragment;
        this.text = text;
        title = email;
        defaultValue = password;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
        this.extra4 = extra4;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        EditText editText = text;
        // With no EditText there is nothing to read, so dismissal does nothing.
        if (editText == null) {
            return;
        }

        if (!TextUtils.isEmpty(editText.getText().toString())) {
            ChangePasswordFragment changePasswordFragment = fragment;
            String title = this.title;
            String password = text.getText().toString();
            // TextUtils.isEmpty covers both null and "". For example, defaultValue "" with "abc"
            // typed submits "abc" as both password and confirmation.
            String confirmation = TextUtils.isEmpty(defaultValue) ? text.getText().toString() : defaultValue;

            String extra1 = this.extra1;
            String extra2 = this.extra2;
            String extra3 = this.extra3;
            String extra4 = this.extra4;
            int defaultIndex = ChangePasswordFragment.DEFAULT_INDEX;
            changePasswordFragment.submitPasswordChange(title, password, confirmation, extra1, extra2, extra3, extra4);
        } else {
            // Empty input shows the localized password prompt instead of submitting anything.
            ChangePasswordFragment.showAlertDialog(fragment, null, LocaleHelper.getString(R.string.TXT_INPUT_PASSWORD));
        }
    }
}

/*
 * Shows controller.presenceIcon as the right drawable of the email field while the field has text,
 * and removes it once the field is empty. ClearPasswordTouchListener looks for this drawable to
 * decide whether a tap clears the field.
 */
package app.account.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

import com.alnoro.jallator.workflow.pages.account.FBYForgetPasswordViewController;

public final class PasswordTextWatcher implements TextWatcher {
    public final FBYForgetPasswordViewController controller;

    public PasswordTextWatcher(FBYForgetPasswordViewController controller) {
        this.controller = controller;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // The field's current text is read directly rather than the CharSequence argument.
        boolean empty = controller.emailField.getText().toString().equals("");
        controller.emailField.setCompoundDrawables(null, null, empty ? null : controller.presenceIcon, null);
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}

/*
 * Focus handler for a number picker's text field. Gaining focus selects all the text, so typing
 * replaces it. Losing focus commits the typed text to the picker.
 */
package app.photos2;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alnoro.jallator.workflow.pages.selectsize.FPNumberPicker;

public final class PickerFocusListener implements View.OnFocusChangeListener {

    public final FPNumberPicker picker;

    public PickerFocusListener(FPNumberPicker fPNumberPicker) {
        this.picker = fPNumberPicker;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        FPNumberPicker fPNumberPicker = this.picker;
        if (hasFocus) {
            fPNumberPicker.inputField.selectAll();
        } else {
            // On blur the selection is collapsed first. Empty text then goes to handleEmptyInput
            // instead of parseValue, and any other text is parsed and applied with setValue and
            // true.
            fPNumberPicker.inputField.setSelection(0, 0);
            String text = String.valueOf(((TextView) view).getText());
            if (TextUtils.isEmpty(text)) {
                fPNumberPicker.handleEmptyInput();
            } else {
                fPNumberPicker.setValue(fPNumberPicker.parseValue(text), true);
            }
        }
    }
}

/*
 * Writes the year picker's new value into the dialog's arguments bundle under "year", then calls
 * setupCustomTitle so the title is rebuilt from the stored values. The dialog must already have an
 * arguments bundle.
 */
package app.listeners;

import android.widget.NumberPicker;

import com.alnoro.jallator.workflow.pages.payment.YearMonthPickerDialog;

public final class YearPickerListener implements NumberPicker.OnValueChangeListener {
    public final YearMonthPickerDialog dialog;

    public YearPickerListener(YearMonthPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        picker.requestFocus();
        int i = YearMonthPickerDialog.DEFAULT_INDEX;
        dialog.getArguments().putInt("year", newValue);
        dialog.setupCustomTitle();
    }
}

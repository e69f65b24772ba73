/*
 * Number-picker callback that stores the size string for the newly chosen value in the owning
 * dialog's arguments under the key "size".
 */
package com.zalrolix.views;

import android.widget.NumberPicker;

public final class SizePickerChangeListener implements NumberPicker.OnValueChangeListener {

    public final SizeAndCountPickerDialog dialog;

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        picker.requestFocus();
        SizeAndCountPickerDialog dialog = this.dialog;
        int defaultIndex = SizeAndCountPickerDialog.defaultIndex;
        // Picker values are treated as 1-based: value 1 stores getSizeList()[0], so the picker
        // must run from 1 to the list length and the dialog must already have arguments.
        dialog.getArguments().putString("size", dialog.getSizeList()[newVal - 1]);
    }

    public SizePickerChangeListener(SizeAndCountPickerDialog dialog) {
        this.dialog = dialog;
    }

}

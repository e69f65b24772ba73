/*
 * Number-picker callback that writes each newly chosen count into the owning
 * SizeAndCountPickerDialog's argument Bundle under the key "count", so the value lives on with the
 * fragment's arguments.
 */
package com.zalrolix.views;

import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

public final class CountPickerChangeListener implements NumberPicker.OnValueChangeListener {

    public final SizeAndCountPickerDialog dialog;

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        picker.requestFocus();
        Fragment fragment = this.dialog;
        int defaultIndex = SizeAndCountPickerDialog.defaultIndex;
        // The dialog must already have an arguments Bundle when a value changes, because the
        // result is used without a null check.
        Bundle arguments = fragment.getArguments();
        arguments.putInt("count", newVal);

    }

    public CountPickerChangeListener(SizeAndCountPickerDialog dialog) {
        this.dialog = dialog;
    }

}

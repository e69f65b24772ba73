/*
 * Value-change listener for the quantity picker that passes each new value to setQuantity on its
 * dialog; the old value is not used.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.widget.NumberPicker;

public final class QuantityPickerListener implements FPNumberPicker.OnValueChangeListener {
    public final QuantityPickerDialog dialog;

    public QuantityPickerListener(QuantityPickerDialog quantityPickerDialog) {
        this.dialog = quantityPickerDialog;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        this.dialog.setQuantity(newVal);
    }
}

package com.alnoro.jallator.workflow.pages.selectsize;

/**
 * Value-change listener tied to one quantity picker dialog.
 */
public final class QuantityPickerListener implements FPNumberPicker.OnValueChangeListener {
    public final QuantityPickerDialog dialog;

    public QuantityPickerListener(QuantityPickerDialog quantityPickerDialog) {
        this.dialog = quantityPickerDialog;
    }
}

/*
 * Click handler that steps a quantity picker's value through
 * QuantityPickerDialog.changePickerValueByOne, passing true as the direction flag.
 * DecrementClickListener is the same handler with false.
 */
package app.photos2;

import android.view.View;

import com.alnoro.jallator.workflow.pages.selectsize.FPNumberPicker;
import com.alnoro.jallator.workflow.pages.selectsize.QuantityPickerDialog;

public final class IncrementClickListener implements View.OnClickListener {

    public final QuantityPickerDialog dialog;

    public final FPNumberPicker picker;

    public IncrementClickListener(QuantityPickerDialog quantityPickerDialog, FPNumberPicker fPNumberPicker) {
        this.dialog = quantityPickerDialog;
        this.picker = fPNumberPicker;
    }

    @Override
    public final void onClick(View view) {
        QuantityPickerDialog.changePickerValueByOne(this.dialog, this.picker, true);
    }
}

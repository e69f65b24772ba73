/*
 * Applies a number picker's new value to one bottom-sheet dialog fixed at construction, with kind
 * choosing the field; the old value is ignored, so each change simply overwrites it.
 */
package calendar.addpages;

import android.widget.NumberPicker;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zalrolix.calendar.workflow.pages.bottomsheet.CALAddPagesDialog;
import com.zalrolix.screens.garlevel.upsell.product.mask.mc.MaskQuantityPickerDialog;
import com.zalrolix.views.dialog.QuantityPickerBottomDialog;

public final class PickerTargetListener implements NumberPicker.OnValueChangeListener {
    public final int kind;
    public final BottomSheetDialogFragment target;

    /**
     * kind is not checked against the target's type here, so a mismatch only surfaces on the first
     * value change.
     */
    public PickerTargetListener(BottomSheetDialogFragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.widget.NumberPicker.OnValueChangeListener
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // With kind 0 the target must be a CALAddPagesDialog and with kind 2 a
        // QuantityPickerBottomDialog. Any other kind requires a MaskQuantityPickerDialog, otherwise
        // the cast throws ClassCastException.
        switch (this.kind) {
            // Kind 0 writes a page index, while kind 2 and all other kinds write initialQuantity,
            // each on its own dialog type.
            case 0:
                ((CALAddPagesDialog) this.target).defaultPageIndex = newVal;
                return;
            case 2:
                ((QuantityPickerBottomDialog) this.target).initialQuantity = newVal;
                return;
            default:
                ((MaskQuantityPickerDialog) this.target).initialQuantity = newVal;
                return;
        }
    }
}

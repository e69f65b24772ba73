/*
 * Copies each new number picker value into the dialog's defaultQuantity, which
 * PhotoPickerCallbacks.photoWillSelect uses as the maximum number of selected photos.
 */
package calendar.addpages;

import android.widget.NumberPicker;

import com.zalrolix.calendar.workflow.pages.bottomsheet.CALAddPagesDialog;

public final class PageCountChangeListener implements NumberPicker.OnValueChangeListener {
    public final CALAddPagesDialog dialog;

    public PageCountChangeListener(CALAddPagesDialog dialog) {
        this.dialog = dialog;
    }

    @Override // android.widget.NumberPicker.OnValueChangeListener
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        this.dialog.defaultQuantity = newVal;
    }
}

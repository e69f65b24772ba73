/*
 * Maps the dialog's three radio buttons to its mode field: bt_a sets 1, bt_b sets 2 and bt_c sets
 * 3, and only mode 3 makes the index picker visible.
 */
package calendar.addpages;

import android.widget.RadioGroup;

import com.zalrolix.calendar.workflow.pages.bottomsheet.CALAddPagesDialog;
import com.zalrolix.fpuk.R;

public final class PageModeRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final CALAddPagesDialog dialog;

    public PageModeRadioListener(CALAddPagesDialog dialog) {
        this.dialog = dialog;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.bt_a) {
            this.dialog.optionA.setChecked(true);
            // 8 is View.GONE and 0 is View.VISIBLE; an unknown checkedId changes nothing.
            this.dialog.indexPicker.setVisibility(8);
            this.dialog.mode = 1;
        } else if (checkedId == R.id.bt_b) {
            this.dialog.optionB.setChecked(true);
            this.dialog.indexPicker.setVisibility(8);
            this.dialog.mode = 2;
        } else if (checkedId == R.id.bt_c) {
            this.dialog.optionC.setChecked(true);
            this.dialog.indexPicker.setVisibility(0);
            this.dialog.mode = 3;
        }
    }
}

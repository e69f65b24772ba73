/*
 * Stores each new picker value in the dialog's arguments Bundle under "quantity", so the chosen
 * page count travels with the dialog rather than living only in the picker.
 */
package calendar.addpage.listeners;

import android.widget.NumberPicker;

import com.zalrolix.calendar.workflow.pages.designphotobook.addremovepage.CALPageNumberDialog;

public final class PageNumberValueListener
    implements NumberPicker.OnValueChangeListener {

  public final CALPageNumberDialog dialog;

  public PageNumberValueListener(CALPageNumberDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onValueChange(NumberPicker picker,
      int oldVal,
      int newVal) {
    picker.requestFocus();
    // The dialog must already have arguments, since getArguments() is used here without a null
    // check.
    dialog.getArguments().putInt("quantity", newVal);
  }
}

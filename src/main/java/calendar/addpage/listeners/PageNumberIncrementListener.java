/*
 * View click handler that steps the page-count picker up by one through the dialog's static
 * helper; it differs from the decrement listener only in the flag it passes.
 */
package calendar.addpage.listeners;

import android.view.View;
import android.widget.NumberPicker;

import com.zalrolix.calendar.workflow.pages.designphotobook.addremovepage.CALPageNumberDialog;

public final class PageNumberIncrementListener
    implements View.OnClickListener {

  public final CALPageNumberDialog dialog;
  public final NumberPicker picker;

  public PageNumberIncrementListener(CALPageNumberDialog dialog,
      NumberPicker picker) {
    this.dialog = dialog;
    this.picker = picker;
  }

  @Override
  public final void onClick(View v) {
    CALPageNumberDialog.changePickerValueByOne(dialog, picker, true);
  }
}

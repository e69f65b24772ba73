/*
 * View click handler that steps the page-count picker down by one through the dialog's static
 * helper; it differs from the increment listener only in the flag it passes.
 */
package calendar.addpage.listeners;

import android.view.View;
import android.widget.NumberPicker;

import com.zalrolix.calendar.workflow.pages.designphotobook.addremovepage.CALPageNumberDialog;

public final class PageNumberDecrementListener
    implements View.OnClickListener {

  public final CALPageNumberDialog dialog;
  public final NumberPicker picker;

  public PageNumberDecrementListener(CALPageNumberDialog dialog,
      NumberPicker picker) {
    this.dialog = dialog;
    this.picker = picker;
  }

  @Override
  public final void onClick(View v) {
    CALPageNumberDialog.changePickerValueByOne(dialog, picker, false);
  }
}

/*
 * Keeps a DropDownPickerView's recorded position in step with its adapter view. Each new selection
 * is stored on the picker, then the picker's form value goes to its plain and debounced change
 * callbacks.
 */
package app.ui.widgets

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.DropDownPickerView

class DropDownItemSelectedListener(val pickerView: DropDownPickerView) : AdapterView.OnItemSelectedListener {

  override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
    // Picking the row already recorded, such as position 2 again when currentPosition is 2,
    // notifies nobody.
    if (pickerView.currentPosition == position) {
      return
    }

    // Stored before the callbacks so that getFormValue reads the newly chosen row.
    pickerView.currentPosition = position
    pickerView.contentChangeListener?.invoke(pickerView.getFormValue(), pickerView)
    pickerView.contentDebounceChangeListener?.invoke(pickerView.getFormValue(), pickerView)

    // clear the shown text when the initial item is selected
    if (!pickerView.params.showUnavailableSelection && selectedView is TextView) {
      // With no initialPosition set, no row is ever blanked.
      pickerView.initialPosition?.let {
        if (position == it) {
          selectedView.text = ""
        }
      }
    }
  }

  override fun onNothingSelected(parent: AdapterView<*>?) {
    // do nothing.
  }
}

/*
 * Follows the same flow as the first drop-down listener, but for DropDownPickerViewV2 tracked
 * through selectedPosition, and it never blanks the shown text.
 */
package app.ui.widgets

import android.view.View
import android.widget.AdapterView
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.DropDownPickerViewV2

class DropDownV2ItemSelectedListener(val pickerView: DropDownPickerViewV2) : AdapterView.OnItemSelectedListener {

  override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
    if (pickerView.selectedPosition == position) {
      return
    }

    // Set before both callbacks so the form value they receive already reflects the new row.
    pickerView.selectedPosition = position
    pickerView.contentChangeListener?.invoke(pickerView.getFormValue(), pickerView)
    pickerView.contentDebounceChangeListener?.invoke(pickerView.getFormValue(), pickerView)
  }

  override fun onNothingSelected(parent: AdapterView<*>?) {
    // do nothing.
  }
}

/*
 * On each edit, passes the new text to the TextFieldView's immediate change callback. It then
 * restarts the view's delayed runnable, so that runnable runs once edits pause.
 */
package app.ui.widgets

import android.text.Editable
import android.text.TextWatcher
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.TextFieldView

class TextFieldWatcher(val textField: TextFieldView) : TextWatcher {
  override fun afterTextChanged(s: Editable?) {
    textField.contentChangeListener?.invoke(s.toString(), textField)
    // Removing the pending post first is what debounces: typing a and then b within the delay
    // leaves one run, delayMillis after b.
    textField.handler?.removeCallbacks(textField.delayRunnable)
    textField.handler?.postDelayed(textField.delayRunnable, textField.delayMillis)
  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

  }

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

  }
}

/*
 * A TextWatcher whose three callbacks do nothing, for places that need a watcher but no reaction
 * to edits.
 */
package app.ui.widgets

import android.text.Editable
import android.text.TextWatcher

class EmptyTextWatcher : TextWatcher {
  override fun afterTextChanged(s: Editable?) {

  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

  }

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

  }
}

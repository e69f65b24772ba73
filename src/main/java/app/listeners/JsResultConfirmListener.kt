/*
 * Confirms a JavaScript dialog result when its dialog button is clicked.
 */
package app.listeners

import android.content.DialogInterface
import android.webkit.JsResult

class JsResultConfirmListener(private val result: JsResult, private val type: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Both branches confirm, so the type does not change the outcome.
        when(type) {
            0 -> result.confirm()
            else -> result.confirm()
        }
    }
}

/*
 * Submits the AI message input when the editor receives an Enter key event, ignoring fast repeated
 * presses detected by DeviceUtils.isFastDoubleClick.
 */
package aimessage

import android.view.KeyEvent
import android.widget.TextView
import app.util2.DeviceUtils
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.AIMessageFragment

class EditorActionListener(
    private val fragment: AIMessageFragment
) : TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        // 66 is the Enter key code
        if (keyEvent?.keyCode == 66) {
            if (DeviceUtils.isFastDoubleClick()) {
                return true
            }
            fragment.submitInput()
        }
        // Any Enter event counts as handled, including an ignored double press; other actions and
        // a null event return false.
        return keyEvent?.keyCode == 66
    }
}

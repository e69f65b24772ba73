/*
 * Routes a click to a PushOptInDialog: mode 0 dismisses it, and any other mode passes the view to
 * its closeClickListener, if one is set.
 */
package app.orderconfirm

import android.view.View
import app.optin.PushOptInDialog

class ForwardingClickListener(val owner: PushOptInDialog, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                owner.dismiss()
                return
            }
            else -> {
                owner.closeClickListener?.onClick(view)
                return
            }
        }
    }
}

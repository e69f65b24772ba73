/*
 * Click handler for a PhotoMaskDialog: mode 0 only dismisses the dialog, while any other mode
 * dismisses it when its dismissed flag is set and then reports false to its result listener.
 */
package aimessage

import android.view.View
import com.zalrolix.views.PhotoMaskDialog

class DialogClickListener(
    private val dialog: PhotoMaskDialog,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                dialog.dismiss()
            }
            else -> {
                if (dialog.dismissed) {
                    dialog.dismiss()
                }
                dialog.resultListener.onResult2(false)
            }
        }
    }
}

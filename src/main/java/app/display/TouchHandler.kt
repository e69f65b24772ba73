/*
 * Handles touches in three modes chosen by `mode`. Mode 0 hides the soft keyboard, mode 1 hands
 * the event to the stock-photo fragment's clear-search handler, and other modes show a "how it
 * works" dialog when a touch on the AI message screen ends. Modes 0 and 2 return false, which
 * leaves the event unconsumed so the view's own handling still runs.
 */
package app.display

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import aimessage.DialogClickListener
import app.garlevel.clicks.UpsellListener
import app.tips.TipState
import com.zalrolix.fplib.workflow.selectphoto.shutterstock.ShutterStockPhotoFragment
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.AIMessageFragment
import com.zalrolix.views.PhotoMaskDialog

class TouchHandler(val target: Any, val mode: Int) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (mode) {
            0 -> {
                // This runs on every touch event, including down, move and up, so the keyboard is
                // hidden again on each one.
                ScreenUtils.hideSoftKeyboard(target as Activity)
                return false
            }
            1 -> {
                // Whether the event is consumed depends entirely on the delegate's return value.
                return ShutterStockPhotoFragment.invokeClearSearchTouch(target as ShutterStockPhotoFragment, v, event)
            }
            else -> {
                val host = target as AIMessageFragment
                // Reacting only to `ACTION_UP` shows at most one dialog per gesture, instead of
                // one on each down or move event.
                if (event.action == MotionEvent.ACTION_UP) {
                    // If there is no tip helper or no `howItWorks` message, nothing is shown.
                    TipState.tipHelper?.howItWorks?.let { message ->
                        try {
                            val dialog = PhotoMaskDialog(host.requireActivity(), null)
                            dialog.setCancelable(true)
                            dialog.message = message
                            dialog.resultListener = UpsellListener(dialog, 7)
                            dialog.closeVisible = true
                            dialog.useMargins = false
                            dialog.closeListener = DialogClickListener(dialog, 0)
                            dialog.show()
                        } catch (t: Exception) {
                            t.printStackTrace()
                        }
                    }
                }
                return false
            }
        }
    }
}

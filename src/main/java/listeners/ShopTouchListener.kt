/*
 * Handles touches for several screens chosen by mode, casting owner to the matching type, so a
 * mismatched owner throws ClassCastException. Mode 0 dims a pressable view while pressed. Mode 1
 * stops the parent from intercepting and returns the customizer to its first tab on release. Mode
 * 2 clears the AI message input when its trailing drawable is tapped. Any other mode dismisses the
 * SMS overlay. Only mode 2 ever consumes a touch.
 */
package listeners

import android.view.MotionEvent
import android.view.View

import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.AIMessageFragment
import com.zalrolix.smsoptin.SMSOverlayDialog

class ShopTouchListener(private val owner:View.OnCreateContextMenuListener, private val mode:Int) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when(mode){
            0->{
                val shoppingCartFragment = owner as ShoppingCartFragment
                if (event.action == MotionEvent.ACTION_DOWN) {
                    shoppingCartFragment.pressableView.alpha = 0.5f
                } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    // Restoring opacity on ACTION_CANCEL as well keeps the view from staying
                    // dimmed when a parent takes the gesture.
                    shoppingCartFragment.pressableView.alpha = 1.0f
                }
            }
            1->{
                val editMessageFragment = owner as EditMessageFragment
                view.parent.requestDisallowInterceptTouchEvent(true)
                if (event.action == MotionEvent.ACTION_UP) {
                    view.parent.requestDisallowInterceptTouchEvent(false)
                    if (editMessageFragment.customizerMenu.tabLayout.selectedTabPosition != 0) {
                        editMessageFragment.customizerMenu.selectFirstTab()
                    }
                }

            }
            2->{
                val messageFragment = owner as AIMessageFragment
                // A touch on the trailing compound drawable clears the input
                if(event.action == MotionEvent.ACTION_UP && messageFragment.inputEditText.compoundDrawables.getOrNull(2)?.let {
                            // Index 2 is the right-side drawable; with rawX 950, right 1000 and a
                            // bounds width of 60, the check 950 >= 940 counts as a hit.
                            event.rawX >= (messageFragment.inputEditText.right - it.bounds.width())
                        } == true
                ){
                    messageFragment.inputEditText.setText("")
                    return true
                }
                if(event.action == MotionEvent.ACTION_DOWN && messageFragment.inputEditText.compoundDrawables.getOrNull(2)?.let {
                            event.rawX >= (messageFragment.inputEditText.right - it.bounds.width())
                        } == true
                ){
                    // Consuming ACTION_DOWN on the drawable lets the later ACTION_UP reach this
                    // listener.
                    return true
                }
            }
            else->{
                val smsOverlayDialog = owner as SMSOverlayDialog
                // Any touch action, not only a tap, dismisses the dialog.
                smsOverlayDialog.dismiss()
            }
        }
        return false
    }
}

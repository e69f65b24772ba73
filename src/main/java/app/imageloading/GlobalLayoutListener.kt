/*
 * Emits a keyboard-open flag to an Rx emitter on every global layout pass by comparing the screen
 * height with the window's visible display frame; a value is sent on each pass, even when it has
 * not changed.
 */
package app.imageloading

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

import app.display.ScreenUtils

import com.zalrolix.screens.garlevel.upsell.product.pcu.DynamicScrollableFragment

import io.reactivex.rxjava3.core.ObservableEmitter

class GlobalLayoutListener(
    private val rootView: View,
    private val fragment: DynamicScrollableFragment,
    private val callback: ObservableEmitter<Boolean>
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val displayHeight = ScreenUtils.getScreenHeight(fragment.activity)
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        // Example: a 2000 px screen with a 1500 px visible frame gives 500, above 300, so true is
        // emitted.
        val distance = displayHeight - r.height()
        // a visible frame more than 15% shorter than the screen counts as an open keyboard
        if (distance > displayHeight * 0.15f) {
            callback.onNext(true)
        } else {
            callback.onNext(false)
        }
    }
}

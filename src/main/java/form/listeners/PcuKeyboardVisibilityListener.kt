/*
 * Applies the same keyboard test as the preview listener, for the form fragment: each layout pass
 * emits true when the visible frame leaves out more than 15% of the screen height.
 */
package form.listeners

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import app.display.ScreenUtils
import com.zalrolix.screens.garlevel.upsell.product.formpcu.DynamicQuadaVikFormFragment
import io.reactivex.rxjava3.core.ObservableEmitter

class PcuKeyboardVisibilityListener(
    private val rootView: View,
    private val fragment: DynamicQuadaVikFormFragment,
    private val callback: ObservableEmitter<Boolean>
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val screenHeight: Int = ScreenUtils.getScreenHeight(fragment.activity)
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        // This is the height the visible frame misses. For example, 2000 minus 1800 gives 200,
        // which is under 300, so false follows.
        val keypadHeight = screenHeight - r.height()
        if (keypadHeight > screenHeight * 0.15f) {
            callback.onNext(true)
        } else {
            callback.onNext(false)
        }
    }
}

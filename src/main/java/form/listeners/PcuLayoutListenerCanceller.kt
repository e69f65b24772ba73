/*
 * When cancel is called, removes the form's keyboard listener from the view's tree observer, which
 * ends its layout callbacks.
 */
package form.listeners

import android.view.View
import android.view.ViewTreeObserver
import io.reactivex.rxjava3.functions.Cancellable

class PcuLayoutListenerCanceller(
    private val view: View,
    listener: PcuKeyboardVisibilityListener
) :
    Cancellable {
    private val listener: ViewTreeObserver.OnGlobalLayoutListener = listener

    override fun cancel() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }
}

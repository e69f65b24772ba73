package form.listeners

import android.view.View
import android.view.ViewTreeObserver
import iq.f_2

class PcuLayoutListenerCanceller(
    private val view: View,
    listener: PcuKeyboardVisibilityListener
) :
    f_2 {
    private val listener: ViewTreeObserver.OnGlobalLayoutListener = listener

    override fun cancel() {
        // Removes exactly the instance held here from the view's current observer.
        view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }
}

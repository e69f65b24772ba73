/*
 * Removes the given global layout listener from the view's tree observer when cancel is called,
 * for example on disposal.
 */
package app.imageloading

import android.view.View
import android.view.ViewTreeObserver

import io.reactivex.rxjava3.functions.Cancellable

class ListenerCancelHandle(private val view: View, private val listener: ViewTreeObserver.OnGlobalLayoutListener) : Cancellable {
    override fun cancel() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }
}

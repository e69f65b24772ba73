/*
 * Adapts SingleObserver<Boolean> to a plain callback: each success value goes to the callback,
 * while errors and the subscription handle are ignored.
 */
package aimessage

import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable

class BooleanCallbackObserver(
    private val callback: (Boolean) -> Unit
) : SingleObserver<Boolean> {

    override fun onError(e: Throwable) {
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onSuccess(t: Boolean) {
        callback(t)
    }
}

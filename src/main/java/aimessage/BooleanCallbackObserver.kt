package aimessage

import fq.w_2
import gq.b_2

/**
 * Forwards only the success value. Errors are ignored.
 */
class BooleanCallbackObserver(
    private val callback: (Boolean) -> Unit
) : w_2<Boolean> {

    override fun onError(e: Throwable) {
    }

    override fun onSubscribe(d: b_2) {
    }

    override fun onSuccess(t: Boolean) {
        callback(t)
    }
}

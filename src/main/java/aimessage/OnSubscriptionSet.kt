package aimessage

import kotlin.jvm.internal.Lambda

class OnSubscriptionSet(
    private val holder: RequestHolder<Any>
) : Lambda<Unit>(1), Function1<gq.b_2?, Unit> {

    /**
     * Keeps the disposable, then sets state 0, which notifies the listener.
     */
    override fun invoke(disposable: gq.b_2?) {
        holder.subscription = disposable
        holder.state = 0
    }
}

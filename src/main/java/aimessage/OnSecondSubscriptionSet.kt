package aimessage

import kotlin.jvm.internal.Lambda

class OnSecondSubscriptionSet(
    private val holder: RequestHolder<Any>
) : Lambda<Unit>(1), Function1<gq.b_2?, Unit> {

    /**
     * Only stores the disposable. State is untouched, so no listener notification.
     */
    override fun invoke(disposable: gq.b_2?) {
        holder.secondSubscription = disposable
    }
}

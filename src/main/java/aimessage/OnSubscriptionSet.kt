/*
 * On subscribe, it stores the request's subscription and sets state 0, which notifies the holder's
 * listener with the current result.
 */
package aimessage

import kotlin.jvm.internal.Lambda

class OnSubscriptionSet(
    private val holder: RequestHolder<Any>
) : Lambda<Unit>(1), Function1<io.reactivex.rxjava3.disposables.Disposable?, Unit> {

    override fun invoke(disposable: io.reactivex.rxjava3.disposables.Disposable?) {
        holder.subscription = disposable
        holder.state = 0
    }
}

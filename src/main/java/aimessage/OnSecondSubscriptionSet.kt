/*
 * Stores the first source's subscription as secondSubscription without changing state, and
 * startFirst calls it on subscribe.
 */
package aimessage

import kotlin.jvm.internal.Lambda

class OnSecondSubscriptionSet(
    private val holder: RequestHolder<Any>
) : Lambda<Unit>(1), Function1<io.reactivex.rxjava3.disposables.Disposable?, Unit> {

    override fun invoke(disposable: io.reactivex.rxjava3.disposables.Disposable?) {
        holder.secondSubscription = disposable
    }
}

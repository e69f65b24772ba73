/*
 * On error, it sets holder state to -1, which clears both subscriptions.
 */
package aimessage

import kotlin.jvm.internal.Lambda

class OnErrorHandler(
    private val holder: RequestHolder<Any>
) : Lambda<Unit>(1), Function1<Throwable?, Unit> {

    override  fun invoke(throwable: Throwable?) {
        holder.state = 0 - 1
    }
}

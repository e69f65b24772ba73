/*
 * Stores each emitted value as the holder's result, replacing the previous one.
 */
package aimessage

import kotlin.jvm.internal.Lambda

class OnResultSet(
    private val holder: RequestHolder<Any>
) : Lambda<Unit>(1), Function1<Any?, Unit> {

    override fun invoke(res: Any?) {
        holder.result = res
    }
}

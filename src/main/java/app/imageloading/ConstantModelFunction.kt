/*
 * One-argument function that ignores its argument array and always returns the ItemModel it was
 * built with.
 */
package app.imageloading

import app.transform.ItemModel
import kotlin.jvm.internal.Lambda

class ConstantModelFunction(val value: ItemModel) : Lambda<Any?>(1),
    Function1<Array<Any?>?, Any?> {
    override operator fun invoke(p1: Array<Any?>?): Any? {
        return value
    }
}

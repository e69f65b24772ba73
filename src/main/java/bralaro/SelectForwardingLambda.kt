/*
 * A two-argument callback that forwards the position and option to the listener's `onSelect`,
 * without dismissing anything. It does nothing if the listener or the callback is null.
 */
package bralaro

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.BottomSheetTextPickerContent
import kotlin.jvm.internal.Lambda

class SelectForwardingLambda(
    val listener: BottomSheetTextPickerContent.SelectCallbacks?
) : Lambda<Unit>(2), Function2<Int, SizeOption, Unit> {
    override fun invoke(p1: Int, item: SizeOption) {
        listener?.onSelect?.invoke(p1, item)
    }
}

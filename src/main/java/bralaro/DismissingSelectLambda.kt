/*
 * A two-argument callback that dismisses the picker dialog, then forwards the position and
 * `SizeOption` to the listener's `onDeselect`, if it is set.
 */
package bralaro

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.BottomSheetTextPickerContent
import kotlin.jvm.internal.Lambda

class DismissingSelectLambda(
    val dialog: PickerDialog,
    val listener: BottomSheetTextPickerContent.SelectCallbacks?
) : Lambda<Unit>(2), Function2<Int, SizeOption, Unit> {
    override fun invoke(p1: Int, item: SizeOption) {
        dialog.dismiss()
        listener?.onDeselect?.invoke(p1, item)
    }
}

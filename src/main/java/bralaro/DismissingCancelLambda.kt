/*
 * A zero-argument callback that first dismisses the picker dialog, then calls the listener's
 * `onDismiss` if both are present.
 */
package bralaro

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.BottomSheetTextPickerContent
import kotlin.jvm.internal.Lambda

class DismissingCancelLambda(
    val dialog: PickerDialog,
    val listener: BottomSheetTextPickerContent.SelectCallbacks?
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        dialog.dismiss()
        listener?.onDismiss?.invoke()
    }
}

/*
 * A dialog pinned to the bottom of the screen that hosts a picker content view, sized to the full
 * screen width and a fixed fraction of the screen height.
 */
package bralaro

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import app.display.ScreenUtils
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.BottomSheetTextPickerContent

class PickerDialog(context: FragmentActivity) : Dialog(context) {
    val activity: Activity = context
    var content: BottomSheetTextPickerContent = BottomSheetTextPickerContent(context)
    /**
     * Screen height divided by 3.2 and truncated; for example, 2000 px gives 625 px.
     */
    var maxHeight: Int = (ScreenUtils.getScreenHeight(context) / 3.2f).toInt()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setGravity(Gravity.BOTTOM)
        setContentView(content)
        window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // Window size is applied after the content view is set; the cast holds because the
        // constructor only accepts a `FragmentActivity`.
        window?.setLayout(ScreenUtils.getScreenWidth(activity as FragmentActivity), maxHeight)
    }

    override fun show() {
        super.show()
        // Dimming is turned off after `super.show()`, once the window is showing, and an outside
        // tap does not cancel the dialog.
        window?.setDimAmount(0f)
        setCanceledOnTouchOutside(false)
    }
}

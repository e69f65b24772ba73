/*
 * Supplies a bold, centred text cell that opens a background picker. createView creates the shared
 * picker dialog once per factory instance, then wires the label's clicks to
 * BackgroundPickerClickListener, which reads that dialog back through the public field.
 */
package app.upsell.dynamic

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrolix.fpuk.R

class BackgroundPickerButton internal constructor(properties: DynamicCellFactory.Properties) :
    DynamicCellFactory(properties) {
    /**
     * Created lazily in createView and read by the click listener, so a click can only happen
     * after createView has run at least once.
     */
    lateinit var dialog: bralaro.PickerDialog

    @SuppressLint("UseRequireInsteadOfGet")
    override fun createView(adapter: LinearLayout?): View {
        if (!::dialog.isInitialized) {
            dialog = bralaro.PickerDialog(fragment.requireActivity())
        }
        val textView = TextView(fragment.requireActivity())
        textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        textView.textSize = getTextSizeByUiParam(uiParam)
        textView.gravity = Gravity.CENTER
        textView.text = fragment.requireActivity().resources.getString(R.string.TXT_CHANGE_DESIGN)
        textView.setTextColor(fragment.requireActivity().resources.getColor(R.color.colorPrimary, null))
        textView.setOnClickListener(BackgroundPickerClickListener(this))
        return textView
    }
}

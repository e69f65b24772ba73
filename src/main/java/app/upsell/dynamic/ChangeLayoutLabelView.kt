/*
 * Builds a bold, centred text cell that opens the layout picker for the current template when
 * tapped, asking for confirmation first when a linked project exists. createView fills the
 * lateinit view field, so onSelectionChanged and refresh must only run after it. refresh then
 * shows or hides the cell from the project config's showGuides flag. The label falls back to a
 * string resource when the ui param has no text.
 */
package app.upsell.dynamic

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.colors.ColorUtils
import app.designer.AppSettings
import app.ui3.ColorStateListFactory
import app.ui3.ResourceUtils
import app.ui3.toVisibility
import com.zalrolix.fpuk.R
import com.zalrolix.screens.changelayout.SelectPhotoChangeLayoutActivity
import com.zalrolix.screens.garlevel.upsell.product.pcu.DynamicScrollableFragment
import java.util.Locale

class ChangeLayoutLabelView(factoryProperties: DynamicCellFactory.Properties) : DynamicCellFactory(factoryProperties) {
    lateinit var view : TextView

    /** Shows the linked-layout warning and lets the user accept or cancel the layout change. */
    fun showConfirmDialog() {
        val warning = fragment.getString(R.string.TXT_CHANGE_LAYOUT_LINKED_WARNING)
        // With no linked project, the name is formatted as an empty string.
        val message = String.format(warning, AppSettings.getInstance().getLinkedProject()?.name ?: "")
        AlertDialog.Builder(fragment.requireContext())
            .setMessage(message)
            .setNegativeButton(fragment.getString(R.string.TXT_CANCEL).uppercase(Locale.getDefault()), null)
            .setPositiveButton(fragment.getString(R.string.TXT_ACCEPT)) { _, _ -> openChangeLayout() }
            .create()
            .show()
    }

    /** Opens the layout picker for the item; only pages with a layout launcher can change layouts. */
    fun openChangeLayout() {
        // If the fragment is of another type, or has no launcher, the tap does nothing.
        val launcher = (fragment as? DynamicScrollableFragment)?.singleLayoutLauncher ?: return
        SelectPhotoChangeLayoutActivity.showChangeLayout(launcher, fragment.activity, fragment.templateId)
    }

    override fun createView(rootView: LinearLayout?): View {
        view = TextView(fragment.requireActivity())
        view.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        view.gravity = Gravity.CENTER
        view.textSize = getTextSizeByUiParam(uiParam)

        val param = uiParam
        if (param != null) {
            // The label and text are set only when a ui param exists; otherwise the view has no
            // text.
            if (!param.text.isNullOrEmpty()) label = param.text
            else label = ResourceUtils.resourceToString(R.string.change_layout)
            view.text = label
        }

        // A linked project is changed too, so the user confirms first.
        view.setOnClickListener {
            if (AppSettings.getInstance().getLinkedProject() != null) showConfirmDialog() else openChangeLayout()
        }

        // A non-empty hex color from the ui param wins. A null param or an empty string falls back
        // to colorPrimary, and the gray is passed as the state list's second color.
        val color = uiParam?.color?.takeIf { it.isNotEmpty() }?.run {
            ColorUtils.colorWithHexString(this)
        } ?: fragment.requireActivity().resources.getColor(R.color.colorPrimary, null)

        view.setTextColor(
            ColorStateListFactory.createColorStateList(
                color,
                fragment.requireActivity().resources.getColor(R.color.btn_default_holo_gray_color, null)
            )
        )

        // Applies the showGuides visibility at once, so the cell starts hidden when the project
        // config is missing.
        refresh()

        return view
    }

    override fun onSelectionChanged(curSelectedPage: Int) {
        view.textSize = getTextSizeByUiParam(uiParam, curSelectedPage)
    }

    override fun refresh() {
        val settings = AppSettings.getInstance()
        val screenCfg = settings.getProjectConfig(fragment.templateId)
        val visible = screenCfg?.showGuides ?: false
        view.visibility = visible.toVisibility()
        // When hidden, label is reset to an empty string; when visible, it keeps its current
        // value, or becomes empty if it was null.
        label = (if (visible) label else null) ?: ""
    }
}

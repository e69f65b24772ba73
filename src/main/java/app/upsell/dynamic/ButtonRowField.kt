/*
 * Builds a horizontal row that holds at most one of a rotate button or a background-picker button,
 * plus a text control. createView makes all three child views once and then calls populate, which
 * decides which of them are attached. refresh runs populate again and then refreshes each child
 * field. createView must run before populate or refresh, since both use the lateinit views and the
 * row.
 */
package app.upsell.dynamic

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import app.cart.dynamic.DynamicItemManager
import app.designer.AppSettings
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment

class ButtonRowField(properties: DynamicCellFactory.Properties) : DynamicCellFactory(properties) {

    private val choiceField = DynamicControlElement(properties, 0)
    private val rotateField = RotateButtonField(properties)
    private val sentimentField = BackgroundPickerButton(properties)

    private lateinit var addText: View
    private lateinit var rotate: View
    private lateinit var sentiment: View

    /**
     * The weights share the row's width. With rotate and text both shown, rotate gets 3/5 of the
     * width and text gets 2/5.
     */
    private val rotateParams = LinearLayout.LayoutParams(0, WRAP_CONTENT).apply { weight = 3f }
    private val sentimentParams = LinearLayout.LayoutParams(0, WRAP_CONTENT).apply { weight = 3f }
    private val addTextParams = LinearLayout.LayoutParams(0, WRAP_CONTENT).apply { weight = 2f }

    private lateinit var linearLayout: LinearLayout

    @SuppressLint("UseRequireInsteadOfGet")
    override fun createView(parent: LinearLayout?): View {
        addText = choiceField.createView(null)
        rotate = rotateField.createView(null)
        sentiment = sentimentField.createView(null)

        linearLayout = LinearLayout(fragment.requireActivity()).apply {
            gravity = Gravity.CENTER
            orientation = LinearLayout.HORIZONTAL
        }

        populate(fragment)

        return linearLayout
    }

    override fun refresh() {
        populate(fragment)
        rotateField.refresh()
        sentimentField.refresh()
        choiceField.refresh()
    }

    /**
     * Reads the template and the current item's layout on every call, so the row follows changes
     * to the item's template or layout.
     */
    fun populate(f: DynamicFragment) {
        val di = DynamicItemManager.getInstance().getItem(f.templateId)
        val appBanner = AppSettings.getInstance().getTemplate(f.templateId)
        val layout = AppSettings.getInstance().getLayout(di.templateId, di.layoutId)

        // Clears the row first, because a view that already has a parent cannot be added again.
        linearLayout.removeAllViews()

        // The elvis binds before the comparison, so null layouts count as 0. The rotate button
        // wins whenever the template has two or more layouts, and backgrounds are offered only
        // otherwise.
        if (appBanner.layouts?.size ?: 0 > 1) {
            linearLayout.addView(rotate, rotateParams)
        } else if (layout.backgrounds?.size ?: 0 > 1) {
            linearLayout.addView(sentiment, sentimentParams)
        }

        if (layout.textSlots?.isNotEmpty() == true) {
            linearLayout.addView(addText, addTextParams)
        }
    }
}

/*
 * Handles a tap on a round color button. It marks the button selected, shows the price label next
 * to every button that shares its tag, and deselects the other buttons and hides their labels. It
 * then picks the overlay of that color and swaps in an alternative overlay layout whose margins
 * match the previous one. Finally it records the choice on the item and asks the fragment to
 * redraw. The Ref to the last overlay is shared with other code, and updating it here makes the
 * next tap compare margins against this choice.
 */
package app.upsell.dynamic

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.designer.AppSettings
import app.layout3.DynamicLayoutWithOverlays
import app.layout3.PageLayout
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.mask.view.WDCircleColorButton
import kotlin.jvm.internal.Ref

internal class ColorButtonClickListener2(
        private val owner: DynamicSectionBuilder,
        private val subLayoutSet: DynamicLayoutWithOverlays,
        private val lastSubLayout: Ref.ObjectRef<DynamicLayoutWithOverlays.Overlay>,
        private val item: DynamicItem,
        private val fragment: DynamicFragment,
        private val overlayLayout: PageLayout,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Throws when v is null or not a WDCircleColorButton, so the nullable cast and the !!
        // below cannot fail afterwards.
        v as WDCircleColorButton
        val button = v as WDCircleColorButton?
        button!!.setSelected(true)
        for (temp in owner.colorRoundButtonsView.getColorRoundButtons()) {
            if (v.getTag() != null && v.getTag() == temp.getTag()) {
                // Only a button whose parent has a second child is treated as having a price
                // label, and a parent without tv_price makes the loop skip that button.
                if (temp.getParent() != null && (temp.getParent() as ViewGroup).getChildAt(1) != null) {
                    val priceTextView: TextView = (temp.getParent() as ViewGroup).findViewById<TextView>(R.id.tv_price)
                            ?: continue
                    priceTextView.setVisibility(View.VISIBLE)
                }
            } else {
                temp.setSelected(false)
                if (temp.getParent() != null && (temp.getParent() as ViewGroup).getChildAt(1) != null) {
                    val priceTextView: TextView = (temp.getParent() as ViewGroup).findViewById<TextView>(R.id.tv_price)
                            ?: continue
                    priceTextView.setVisibility(View.INVISIBLE)
                }
            }
        }
        val color = button.getTag()
        val overlays = subLayoutSet.overlays
        // The first overlay whose color equals the tag wins. If none matches, the loop ends and
        // NoSuchElementException is thrown after the price labels have already changed.
        for (temp in overlays) {
            if (temp.color == color) {
                subLayoutSet.selectedSubOverlay = temp
                // Keeps the previous overlay's margins. For example, if the last overlay's layout
                // has margins M and the alternatives a and b resolve to layouts with margins N and
                // M, the overlay becomes b. Throws if the last overlay has no overlay id.
                val alternativeLayoutId = subLayoutSet.selectedSubOverlay.alternativeOverlays.firstOrNull { layoutId ->
                    AppSettings.getInstance().findPageLayout(layoutId, overlayLayout).margins == AppSettings.getInstance().findPageLayout(lastSubLayout.element.overlay
                            ?: throw UninitializedPropertyAccessException("overlay"), overlayLayout).margins
                }
                if (alternativeLayoutId != null) {
                    subLayoutSet.selectedSubOverlay.overlay = alternativeLayoutId
                }
                // Updating the shared Ref before the refresh makes the next tap compare against
                // this overlay, and item.color and pendingId both take its id.
                lastSubLayout.element = subLayoutSet.selectedSubOverlay
                item.color = lastSubLayout.element.id
                item.pendingId = lastSubLayout.element.id
                fragment.refreshTemplates()
                return
            }
        }
        throw NoSuchElementException("Collection contains no element matching the predicate.")
    }

}

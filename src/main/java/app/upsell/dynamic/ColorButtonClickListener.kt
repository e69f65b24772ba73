/*
 * Handles a tap on one round color button. It marks that button selected, deselects every other
 * button of the owner and hides the second child of each one's parent. It then maps the button's
 * tag back to a color key and swaps the PNG slot's image in the preview.
 */
package app.upsell.dynamic

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import kotlin.jvm.internal.Ref
import app.layout3.PngSlot
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.mask.view.WDCircleColorButton

class ColorButtonClickListener(
    val owner: DynamicColorOrCheckboxSection,
    val colorMap: HashMap<String, String>,
    val dynamicItem: DynamicItem,
    val png: Ref.ObjectRef<PngSlot>,
    val fragment: DynamicFragment,
    val candidatesMap: HashMap<String, PngSlot.CandidateOption?>
) : View.OnClickListener {

    override fun onClick(view: View) {
        val But = view as WDCircleColorButton
        But.isSelected = true
        for (Butt in owner.getColorRoundButtonsView().getColorRoundButtons()) {
            if (view !== Butt) {
                Butt.isSelected = false
                if (Butt.parent != null) {
                    if ((Butt.parent as ViewGroup).getChildAt(1) != null) {
                        (Butt.parent as ViewGroup).getChildAt(1).visibility = View.INVISIBLE
                    }
                }
            }
        }
        // Reverse lookup: the first key whose value equals the tag string wins. With no match the
        // key stays empty, the candidate lookup gives null and the slot image is cleared.
        var colorKey = ""
        for ((key, value) in colorMap.entries) {
            if (TextUtils.equals(value, But.tag.toString())) {
                colorKey = key
                break
            }
        }
        // png is read through its ref at click time, so this uses whatever slot the ref holds
        // then.
        dynamicItem.candidates[png.element.name] = colorKey
        fragment.quadaVik?.setPngImage(
            png.element.name,
            if(candidatesMap[colorKey] != null) candidatesMap[colorKey]!!.image else null
        )
        fragment.refreshPreview(fragment.quadaVik)
    }
}

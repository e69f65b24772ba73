/*
 * Reacts to the border toggle. It picks the first size whose metadata flag "with_border" matches
 * the new checked state and reports that size's title, max price and product id to the owner's
 * fragment through onSizeSelected.
 */
package app.upsell.dynamic

import android.widget.CompoundButton
import app.upsell4.ProductItem

class BorderCheckedListener constructor(
    private val sizeInfos: List<ProductItem>,
    private val owner: TitleSwitchFactory
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val selectedSizeItem = if (isChecked) {
            sizeInfos.firstOrNull { sizeItem ->
                val metaInfo = sizeItem.metadata
                metaInfo.optBoolean("with_border")
            }
        } else {
            sizeInfos.firstOrNull { sizeItem ->
                val metaInfo = sizeItem.metadata
                !metaInfo.optBoolean("with_border")
            }
        }

        // If no size matches the state, nothing is reported and the current selection is left
        // alone.
        selectedSizeItem?.let {
            owner.fragment.onSizeSelected(it.title, it.maxPrice, it.productId)
        }
    }
}

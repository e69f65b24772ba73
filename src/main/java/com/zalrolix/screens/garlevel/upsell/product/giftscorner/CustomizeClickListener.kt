package com.zalrolix.screens.garlevel.upsell.product.giftscorner

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.core3.LocaleHelper
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.cart.SelectedConfiguration
import com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.gifts.GiftsModel
import org.json.JSONObject

/**
 * Clicks of the customize page. kind 0 is Personalize, 1 and 2 are the quantity minus and plus
 * buttons, 3 is the info icon beside the price.
 */
class CustomizeClickListener(val fragment: CustomizeProductFragment, val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> personalize()
            1 -> fragment.updateQuantity(fragment.quantityText!!, currentQuantity() - 1)
            2 -> fragment.updateQuantity(fragment.quantityText!!, currentQuantity() + 1)
            3 -> fragment.showAlertDialog(
                null, fragment.priceDescText?.text?.toString(),
                LocaleHelper.getString(R.string.ok), null
            )
        }
    }

    fun currentQuantity(): Int = fragment.quantityText?.text?.toString()?.toIntOrNull() ?: 1

    /**
     * Hands the product, the quantity and the choice of every selector level to the activity's
     * shared model. Nothing happens before the product has loaded.
     */
    fun personalize() {
        val product = fragment.product ?: return
        val selected = ArrayList<SelectedConfiguration>()
        fragment.selectorViews?.forEach { list: RecyclerView ->
            (list.adapter as? ConfigurationSelectorAdapter)?.selected?.let { selected.add(it) }
        }
        fragment.sharedGiftsModel?.giftsModel?.value = GiftsModel(
            product, currentQuantity(), selected,
            fragment.cache[ServiceResultSubscriber.TEMPLATES_KEY] as JSONObject?
        )
    }
}

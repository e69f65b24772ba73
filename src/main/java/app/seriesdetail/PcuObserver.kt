/*
 * Observes page LiveData for the detail fragment. Type 0 passes the value to the live banner. Any
 * other type reads the value as a nullable validity flag and refreshes the button and price texts
 * from the selected item.
 */
package app.seriesdetail

import androidx.lifecycle.Observer
import app.text.notNullOrEmpty
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SerialPcuDetailFragment

class PcuObserver(val fragment: SerialPcuDetailFragment, private val type: Int) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (type) {
            0 -> {
                fragment.binding.liveBanner.updateBanner(value)
            }

            else -> {
                // The flag is only passed on to priceLabel; the button texts are refreshed
                // whatever its value.
                val valid = value as Boolean?
                fragment.viewModel.selectedItem.value?.also {
                    fragment.viewModel.currentItem?.json?.optJSONObject("button")?.also { button ->
                        if (1 < it.json.optInt("slots")) {
                            button.optString("text_s").notNullOrEmpty {
                                fragment.pitchTitle(this)
                            }
                        } else {
                            button.optString("text").notNullOrEmpty {
                                fragment.detailText(this)
                            }
                        }
                    }
                    it.label.notNullOrEmpty {
                        fragment.priceLabel(this, valid)
                    }
                }
            }
        }
    }
}

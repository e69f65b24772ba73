/*
 * Shows a price in the price text. It appears as given when validFlag is true; otherwise it is
 * prefixed by the TXT_AS_LOW_AS string and a space.
 */
package app.seriesdetail

import app.ui3.ResourceUtils
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SerialPcuDetailFragment

class PriceLabelLambda(private val fragment: SerialPcuDetailFragment,val validFlag:Boolean):(String) -> Unit {
	override fun invoke(price: String) {
		if (validFlag) {
			fragment.binding.priceText.setText(price)
		} else {
			fragment.binding.priceText.setText(ResourceUtils.resourceToString(R.string.TXT_AS_LOW_AS) + " " + price);
		}
	}
}

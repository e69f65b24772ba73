/*
 * Adapts one object to three callback interfaces, reading its untyped first and second fields as
 * whatever the invoked callback needs. Autocomplete results fill one input of an
 * address-verification fragment. A picked count updates a dynamic or mask product page, chosen by
 * kind. An image result marks the upsell activity checked out, requests cart previews and may post
 * a choice. Each method casts the fields itself, so the pair passed in must match the interface
 * the dispatcher is registered for.
 */
package app.callbacks

import com.jallator.shippingaddress.entity.AutoCompleteAddress
import io.reactivex.rxjava3.functions.Consumer
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import com.jallator.shippingaddress.view.fragment.VerifyAddressFragment
import com.zalrolix.common.MDCart
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskItem
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskFragment
import com.zalrolix.screens.garlevel.upsell.product.pcu.IxriTraPCUActivity
import com.zalrolix.views.SizeAndCountPickerDialog
import app.imageloading.IxriTraImageListener
import app.imageloading2.ImageSize
import java.util.Collections
import app.upsell4.MDProductFactory
import app.upsell4.UpsellManager

//
// A single callback dispatcher; kind selects which handler a callback is routed to
//
class CallbackDispatcher(
    val kind: Int,
    val first: Any?,
    val second: Any?
) :
    Consumer<Any>,
    MDResourceHelper.ImageLoadCallback,
    SizeAndCountPickerDialog.SelectionListener
{
    @Suppress("UNCHECKED_CAST")
    override fun accept(value: Any) {
        val fragment = first as VerifyAddressFragment
        val input = second as View
        @Suppress("UNCHECKED_CAST")
        val list = value as List<AutoCompleteAddress>?
        if (list != null && list.size > 0) {
            if ("SmartStreetAutoCompleteTextView" == input.tag) {
                fragment.binding.streetInput.setAdapterData(list)
            } else if ("SmartAddress2AutoCompleteTextView" == input.tag) {
                fragment.binding.address2Input.setAdapterData(list)
            }
        }
    }

    override fun onCountAndSizeSelected(count: Int, size: String?) {
        // Kind 0x0007 routes to the dynamic page; every other kind, zero included, is handled as a
        // mask page.
        when (kind) {
            0x0007 -> {
                val fragment = first as DynamicFragment
                val item = second as DynamicItem
                // The view model always receives the count; the item is then updated by its own
                // SKU key when it has one, or under the page's product SKU when the key is null or
                // empty.
                fragment.viewModel.quantity.value = count
                if (!TextUtils.isEmpty(item.skuKey)) {
                    item.setQuantity(count)
                } else {
                    item.putQuantity(count, fragment.productInfo.sku)
                }
            }
            else -> {
                val fragment = first as MaskFragment
                val item = second as MaskItem
                // The fragment's quantity field is set before updateQuantity runs for this item.
                fragment.quantity = count
                fragment.updateQuantity(item, count)
            }
        }
    }

    override fun onImageResult(url: String?, view: View?, bitmap: Bitmap?) {
        val activity = first as IxriTraPCUActivity
        val choice = second as MDProductFactory.Product
        // Set on every image result, before any cart preview is requested.
        activity.checkedOut = true
        // At most photoCount cart images are loaded, each at 512x512; with 5 cart
        // items and a limit of 3, indices 0, 1 and 2 load.
        val list = Collections.unmodifiableList(MDCart.getInstance().pendingItems)
        var index = 0
        while (index < list.size && index < activity.photoCount) {
            MDResourceHelper.getInstance()
            val imagePath = (list[index] as MDCart.MDCartItem).preview
            val targetSize = ImageSize(512, 512)
            val options = activity.displayOptions
            val callback = IxriTraImageListener(activity, list, index)
            MDResourceHelper.loadIntoView(null, options, callback, targetSize, imagePath)
            index++
        }
        // "PAINTED" is posted only while the activity is resumed and its banner is drawn, as
        // well as the image.
        if (activity.resumed && activity.showDialogFlag) {
            MDBasePCUActivity.postChoice(UpsellManager.getInstance().currentUpsell!!.productType, "PAINTED")
        }
    }
}

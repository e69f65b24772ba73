package banner.upsell

import androidx.fragment.app.FragmentActivity
import app.garlevel.GarleVelHelper
import app.garlevel.GarleVelRouter
import app.upsell2.GarleVelUpsellController
import app.upsell4.MDProductFactory
import app.upsell4.UpsellManager
import com.alnoro.jallator.Cart
import com.alnoro.jallator.workflow.pages.selectbox.SelectBoxUpsellActivity
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary
import org.json.JSONObject

class StorageBoxClickAction(
    val activity: SelectBoxUpsellActivity
) : () -> Unit {
    override fun invoke() {
        // Any parse or checkout exception is only logged, so the click has no further effect.
        try {
            val itemObj: CartSummary.UpSellingCell = activity.itemObj
            val productInfo = itemObj.productInfo
            // Throws on malformed productInfo; the catch below handles it.
            val json = JSONObject(productInfo)
            val productGroup = MDProductFactory.getInstance().createGroupFromSkus(json) ?: return
            GarleVelHelper.getInstance().enabled = false
            val product = productGroup.products?.firstOrNull()
            // Tracking receives an empty sku when the group has no products.
            val sku = product?.sku ?: ""
            activity.trackStorageBoxClicked(sku)

            // The box joins the prints cart's order under its key, as the gift box does
            // (UpsellConfirmAction), once its lid is added: Add to your order checks out as the
            // deals before checkout do; backing out of the designer adds no box.
            GarleVelUpsellController.getInstance().startDealsBeforeCheckout()
            val dealsCheckout = GarleVelRouter.getGarleVelStatusListener()
            GarleVelRouter.setGarleVelStatusListener(object : GarleVelRouter.GarleVelStatusListener by dealsCheckout {
                override fun onCheckOut(designer: FragmentActivity, bNeedToStartActivity: Boolean) {
                    Cart.getInstance().addUpsellingId(itemObj.bannerUpsell?.storageBox?.upsellingKey ?: "")
                    dealsCheckout.onCheckOut(designer, bNeedToStartActivity)
                }
            })
            UpsellManager.getInstance().openDealsUpsell(
                activity, json, productGroup, true, activity.sourceScreen
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}

/*
 * Fills an upsell cell in the shopping cart and builds its gift box preview. bindUpsellingItem
 * sets the texts and optional highlight color, posts a SwitchRunnable, and wires the add button to
 * UpsellClickListener with the checkbox controlling whether it is enabled. updateGiftboxView
 * clears the frame, sizes it to the thumbnail's aspect ratio, picks a cart preview and a thumbnail
 * URL, swaps in a bundled drawable when the file name is known, and starts the
 * OverlayImageCallback chain.
 */
package banner.upsell

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatImageView
import app.binding.UpsellBinding
import app.common.AppUtils
import app.common.GiftBoxLayouts
import app.imageloading2.ImageSize
import app.ui.SwitchRunnable
import com.alnoro.jallator.Cart
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fpuk.R

object UpsellBinder {

    fun bindUpsellingItem(
        itemObj: CartSummary.UpSellingCell,
        upsellingItemView: LinearLayout,
        fragment: ShoppingCartFragment,
        launcher: ActivityResultLauncher<Intent>
    ) {

        val binding = UpsellBinding.bind(upsellingItemView)

        binding.upsellTitle.text = itemObj.title
        binding.upsellPrice.text = itemObj.amountTxt
        
        // The background is left unchanged when no highlight color is set.
        if (!TextUtils.isEmpty(itemObj.highlightColor)) {
            binding.upsellLayout.setBackgroundColor(AppUtils.colorWithHexString(itemObj.highlightColor))
        }

        // Posting runs the runnable later from the view's message queue, after this binding has
        // returned.
        binding.giftBoxLayout.post(SwitchRunnable(5, fragment, itemObj, binding))
        // The button starts enabled; the checkbox listener then enables or disables it with the
        // checkbox state.
        binding.addOrderButton.isEnabled = true
        binding.addOrderButton.setOnClickListener(UpsellClickListener(0, upsellingItemView, launcher, itemObj))

        binding.upsellCheckbox.enableListener = {
            binding.addOrderButton.isEnabled = it
        }
    }

    fun updateGiftboxView(
        activity: Activity?,
        itemObj: CartSummary.UpSellingCell,
        giftBoxView: FrameLayout,
        fitHeight: Boolean = false
    ) {
        // The image callbacks need the activity, so without one nothing is changed.
        if (activity == null) {
            return
        }
        // Clearing first keeps a rebind from stacking old photo frames and overlays.
        giftBoxView.removeAllViews()
        giftBoxView.setBackgroundColor(Color.WHITE)
        // Throws when the cell has no thumbnail.
        val (thumbUrl, a153to54thumbUrl, thumbPoint) = itemObj.thumbnail!!
        val img = AppCompatImageView(activity)
        val width: Float
        val height: Float
        // With fitHeight the frame's height is kept and the width follows the thumbnail ratio:
        // height 300 and a 400x200 thumbnail give width 600. Otherwise the width is kept: width
        // 300 gives height 150.
        if (fitHeight) {
            height = giftBoxView.height.toFloat()
            width = thumbPoint.width * height / thumbPoint.height
        } else {
            width = giftBoxView.width.toFloat()
            height = thumbPoint.height * width / thumbPoint.width
        }
        // The computed width is also passed on as the scale for the corner points.
        giftBoxView.layoutParams.height = height.toInt()
        giftBoxView.layoutParams.width = width.toInt()

        // take the preview of the first 4x6 cart item, else of the first cart item
        var collageUrl: String? = null
        run {
            var quarterSquare: Cart.CartItem? = null
            val cartItems: List<Cart.CartItem> = Cart.getInstance().getItems()
            for (cartItem in cartItems) {
                // The first matching item wins; without a match the first item is used, and an
                // empty cart leaves collageUrl null.
                if (cartItem.hasSize("4x6")) {
                    quarterSquare = cartItem
                    break
                }
            }
            if (quarterSquare == null) {
                quarterSquare = cartItems.firstOrNull()
            }
            if (quarterSquare != null) {
                collageUrl = quarterSquare.preview
            }
        }
        var imgUrl = thumbUrl
        if (TextUtils.isEmpty(collageUrl)) {
            // without a cart preview the second thumbnail is shown
            imgUrl = a153to54thumbUrl
        }
        var resourcePath = ""
        // Any parse failure is ignored and the lookup below goes on.
        try {
            // parse file name in the url
            Uri.parse(imgUrl).getLastPathSegment()?.let {
                resourcePath = it
            }
        } catch (e: Exception) {
        }
        val map: Map<String, Int> = GiftBoxLayouts.drawableByFileName.value
        // A URL whose path ends in a file name present in the map, such as box.png, is loaded as a
        // bundled drawable by its resource id instead.
        val resolvedUrl = if (map.containsKey(resourcePath)) {
            "drawable://${map[resourcePath]}"
        } else {
            imgUrl
        }
        val loadUrl = if (!TextUtils.isEmpty(resolvedUrl)) resolvedUrl else imgUrl
        // collageUrl becomes the overlay callback's overlayUrl, which decides whether a second
        // load runs.
        MDResourceHelper.getInstance().loadImageWithPlaceholder(
            loadUrl,
            ImageSize(1000, 1000),
            img,
            R.drawable.gift_box_bg_img,
            OverlayImageCallback(activity, img, collageUrl, giftBoxView, thumbPoint, width)
        )
    }
}

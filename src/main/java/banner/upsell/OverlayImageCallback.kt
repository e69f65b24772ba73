/*
 * First stage of the gift box image chain: it puts the loaded thumbnail into the overlay view,
 * then either shows that overlay alone or starts loading the collage preview. With no overlayUrl
 * the overlay is attached at once; otherwise loadBanner hands the result to GiftBoxBitmapCallback,
 * which adds the photo and then reattaches this same overlay above it.
 */
package banner.upsell

import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.imageloading2.ImageSize
import com.alnoro.jallator.workflow.pages.shoppingcart.GiftBoxInfo
import com.zalrolix.common.MDResourceHelper

class OverlayImageCallback(
    val activity: Activity,
    val overlayView: AppCompatImageView,
    val overlayUrl: String?,
    val giftBoxView: FrameLayout,
    val points: GiftBoxInfo.Point,
    val scale: Float
) : MDResourceHelper.ImageLoadCallback {

    override fun onImageResult(url: String?, view: View?, bitmap: Bitmap?) {
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }

        // The bitmap may be null, which leaves the overlay empty.
        overlayView.setImageBitmap(bitmap)
        if (TextUtils.isEmpty(overlayUrl)) {
            if (overlayView.parent != null) {
                (overlayView.parent as ViewGroup).removeView(this.overlayView)
            }
            giftBoxView.addView(overlayView)
            return
        }

        // The new ImageView is only a load target; GiftBoxBitmapCallback ignores the view it is
        // given and works on overlayView and giftBoxView.
        MDResourceHelper.getInstance().loadBanner(
            overlayUrl,
            ImageSize(1000, 1000),
            ImageView(activity),
            -1,
            GiftBoxBitmapCallback(activity, overlayView, giftBoxView, points, scale)
        )
    }
}

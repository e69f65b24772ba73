/*
 * Places a loaded photo inside the gift box frame, warped to the box's corner points, and stacks
 * the overlay image above it. When the photo arrives it does nothing if the activity is finishing
 * or destroyed, and with a null bitmap it shows a fallback drawable in the overlay alone.
 * Otherwise it scales the points, sizes a DistortFrameLayout at the rectangle's margins, puts a
 * center-cropped image in it, and adds the overlay last so it is drawn on top.
 */
package banner.upsell

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.alnoro.jallator.workflow.pages.edit.PhotoEditHelper
import com.alnoro.jallator.workflow.pages.shoppingcart.GiftBoxInfo
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fpuk.R
import com.zalrolix.views.quadavik.DistortFrameLayout

class GiftBoxBitmapCallback(
    val activity: Activity,
    val overlayView: AppCompatImageView,
    val giftBoxView: FrameLayout,
    val points: GiftBoxInfo.Point,
    val scale: Float
) : MDResourceHelper.ImageLoadCallback {

    override fun onImageResult(url: String?, view: View?, bitmap: Bitmap?) {
        // The load can finish after the screen has closed, so views are not touched then.
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }

        if (bitmap == null) {
            overlayView.setImageResource(R.drawable.gift_box_bg_giftbox_ui)
            // A view can have only one parent, and addView throws IllegalStateException otherwise,
            // so the overlay is detached first.
            if (overlayView.parent != null) {
                (overlayView.parent as ViewGroup).removeView(this.overlayView)
            }
            giftBoxView.addView(overlayView)
            return
        }
        
        val scaledPoints = points.getScaledPoints(scale)
        val rectWidth = scaledPoints.getRectWidth()
        val rectHeight = scaledPoints.getRectHeight()
        // The rectangle's width and height size the photo frame, and its left and top become
        // margins; toInt truncates, so a left of 12.7 gives a 12 pixel margin.
        val params = FrameLayout.LayoutParams(rectWidth, rectHeight)
        params.leftMargin = scaledPoints.left.toInt()
        params.topMargin = scaledPoints.top.toInt()
        
        // Only the frame's height is changed to the scaled height; its width stays as laid out.
        giftBoxView.layoutParams.height = scaledPoints.height.toInt()

        val pic = AppCompatImageView(activity).apply {
            // portrait photos that are not almost square are turned to landscape
            if (!PhotoEditHelper.isAlmostSquareBitmap(bitmap) && bitmap.getWidth() < bitmap.getHeight()) {
                val matrix = Matrix()
                matrix.postRotate(270.0f)
                val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true)
                setImageBitmap(rotatedBitmap)
            } else {
                setImageBitmap(bitmap)
            }
            // CENTER_CROP fills the frame without empty bars and cuts off what overflows.
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        
        val distFrame = DistortFrameLayout(activity)
        // Bounds start at 0,0 in the frame's own space, since its offset in the gift box comes
        // from the margins.
        val rect = RectF(0f, 0f, rectWidth.toFloat(), rectHeight.toFloat())
        distFrame.corners = scaledPoints.getMarginArray()
        distFrame.bounds = rect

        // The photo frame is added before the overlay, so the overlay covers it.
        giftBoxView.addView(distFrame, params)
        distFrame.addView(pic)
        if (overlayView.parent != null) {
            (overlayView.parent as ViewGroup).removeView(this.overlayView)
        }
        giftBoxView.addView(overlayView)
    }
}

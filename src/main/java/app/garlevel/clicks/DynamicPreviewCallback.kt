/*
 * Serves two unrelated image callbacks, and the four constructor values mean something different
 * in each. When a photo-mask dialog action fires, it reads a preview-slot rectangle from a banner
 * config's JSON and scales it to the dialog's content height. It then builds a DistortFrameLayout
 * with scaled corner values and an image, either the fragment's cached cover bitmap or a Glide
 * load of the URL, and inserts it beneath the dialog's content. When an image load finishes, the
 * values are instead layout params, a container, a progress bar and an image view. The bitmap is
 * then stretched to the target size and the container is revealed.
 */
package app.garlevel.clicks

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import app.imageloading2.ImageLoader
import app.layout3.ScreenConfig
import app.seriesdetail.optIntList
import app.transform.CoverTransformation
import com.bumptech.glide.Glide
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.screens.garlevel.upsell.product.WallFrameFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.pcu.DynamicScrollableFragment
import com.zalrolix.views.PhotoMaskDialog
import com.zalrolix.views.quadavik.DistortFrameLayout
import org.json.JSONObject

/**
 * The field names fit onAction. onImageResult casts the same fields to unrelated types, so each
 * instance works only for the one callback that matches what it was built with.
 */
class DynamicPreviewCallback(
    val fragment: Any?,
    val slot: Any?,
    val host: KeyEvent.Callback?,
    val url: Any?
) : MDResourceHelper.ImageLoadCallback, PhotoMaskDialog.OnActionListener {
    override fun onAction() {
        val dynamicFragment: DynamicFragment =
            this.fragment as DynamicFragment
        val bannerConfig: ScreenConfig.BannerConfig? =
            this.slot as ScreenConfig.BannerConfig?
        val photoMaskDialog: PhotoMaskDialog =
            this.host as PhotoMaskDialog
        val s: String? =
            this.url as String?
        if (dynamicFragment.isDetached || !dynamicFragment.isAdded) {
            return
        }
        // Both the banner config and its preview_slot object must be present, otherwise the !!
        // throws.
        val json: JSONObject =
            bannerConfig!!.json.optJSONObject("preview_slot")!!
        json.optInt("width")
        val slotHeight: Int = json.optInt("height")
        val left: Int = json.optInt("left")
        val top: Int = json.optInt("top")
        val right: Int = json.optInt("right")
        val bottom: Int = json.optInt("bottom")
        val margins: List<Int> = json.optIntList("margins")
        // Slot height sets the scale. With a content height of 900 and a slot height of 600, scale
        // is 1.5, so left 40 becomes 60. A slot height of 0 makes scale infinite or NaN.
        val scale: Float = photoMaskDialog.contentLayout.layoutParams.height.toFloat() / slotHeight
        // toInt truncates toward zero, so a top of 25 scales to 37.5 and then to 37.
        val scaledLeft: Int = (left * scale).toInt()
        val scaledTop: Int = (top * scale).toInt()
        val scaledRight: Int = (right * scale).toInt()
        val scaledBottom: Int = (bottom * scale).toInt()
        // Margins use the same factor and become the distort layout's corner values below.
        val scaledMargins: List<Int> = margins.map { (it * scale).toInt() }
        val contentLayout: ViewGroup = photoMaskDialog.contentLayout
        val distortFrameLayout: DistortFrameLayout =
            DistortFrameLayout(dynamicFragment.requireContext())
        val floatArray: FloatArray = scaledMargins.map { it.toFloat() }.toFloatArray()
        // Size comes from the scaled edges, e.g. left 60 and right 660 give a width of 600.
        val width: Int = scaledRight - scaledLeft
        val height: Int = scaledBottom - scaledTop
        // Bounds are local, starting at 0,0. On-screen placement comes from the margins set on the
        // layout params.
        val rectF: RectF = RectF(
            0.0f,
            0.0f,
            width.toFloat(),
            height.toFloat()
        )
        distortFrameLayout.corners = floatArray
        distortFrameLayout.bounds = rectF
        // Color value 0 is fully transparent, so the dialog's backdrop no longer hides what lies
        // behind it.
        photoMaskDialog.backgroundView.setBackgroundColor(0)
        val imageView: ImageView = ImageView(dynamicFragment.requireContext())
        imageView.setScaleType(ImageView.ScaleType.FIT_XY)
        // The fragment must also be a DynamicScrollableFragment. A cached cover is shown directly
        // and only a missing one triggers a load.
        val cachedBitmap: Bitmap? = (dynamicFragment as DynamicScrollableFragment).coverBitmap
        if (cachedBitmap == null) {
            ImageLoader.getInstance()
            val context: Context = dynamicFragment.requireContext()
            val cacheKey: ImageLoader.UriCacheKey = ImageLoader.UriCacheKey(s)
            val transformation: CoverTransformation = CoverTransformation(true)
            // The URL is wrapped in a UriCacheKey and loaded with CoverTransformation and no
            // animation straight into the new image view.
            Glide.with(context)
                .load(cacheKey)
                .dontAnimate()
                .transform(transformation)
                .into(imageView)
        } else {
            imageView.setImageBitmap(cachedBitmap)
        }
        distortFrameLayout.addView(imageView)
        val layoutParams: FrameLayout.LayoutParams =
            FrameLayout.LayoutParams(width, height)
        layoutParams.leftMargin = scaledLeft
        layoutParams.topMargin = scaledTop
        // Index 0 places the preview first among contentLayout's children, so it is drawn beneath
        // the views already there.
        contentLayout.addView(distortFrameLayout, 0, layoutParams)
    }

    /**
     * Here fragment is the target LayoutParams, slot the container, host the progress bar and url
     * the ImageView.
     */
    override fun onImageResult(url: String?, view: View?, bitmap: Bitmap?) {
        val layoutParams: FrameLayout.LayoutParams =
            this.fragment as FrameLayout.LayoutParams
        val viewGroup: ViewGroup =
            this.slot as ViewGroup
        val progress: ProgressBar =
            this.host as ProgressBar
        val imageView: ImageView =
            this.url as ImageView
        val default_POSITION =
            WallFrameFragment.DEFAULT_POSITION
        val matrix: Matrix = Matrix()
        if (bitmap != null) {
            // Each axis is scaled on its own. A 600x400 bitmap into a 300x200 target gives 0.5 on
            // both axes, while a differing aspect ratio stretches the image.
            matrix.postScale(
                layoutParams.width * 1.0f / bitmap.getWidth(),
                layoutParams.height * 1.0f / bitmap.getHeight()
            )
            // A null bitmap leaves visibility as it is, and an identity matrix is still applied.
            viewGroup.setVisibility(View.VISIBLE)
            progress.setVisibility(View.GONE)
        }
        imageView.setImageMatrix(matrix)
    }
}

/*
 * Reacts to a finished banner image load. It sizes the loaded ImageView to full width with its
 * aspect ratio kept, fills the frame with photo slots from BannerLayoutBuilder.config, adds the
 * image last, and then refreshes the page adapter. The start and failure callbacks do nothing.
 */
package app.valrebex.banner

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.imageloading2.FailReason
import app.imageloading2.ImageLoadingListener
import com.zalrolix.valrebex.ValreBexArrangePageAdapter

class BannerImageLoadingListener(private val activity: FragmentActivity, private val layout: FrameLayout, private val adapter: ValreBexArrangePageAdapter) :
    ImageLoadingListener {

    override fun onLoadingStarted(imageUri: String?, view: View?) {
    }

    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
    }

    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
        // Once the activity is finishing or destroyed, no views are added and the adapter is not
        // refreshed.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        val imageView = view as? ImageView
        if (imageView != null) {
            imageView.apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) // 宽满，高自适应
                adjustViewBounds = true // 缩放，保持宽高比，treat width/height as maximum size
                scaleType = ImageView.ScaleType.FIT_XY
            }

            // The slots go in before the image, and FrameLayout draws later children on top, so
            // the image covers the slots where it is opaque. config must be set before a load
            // completes.
            BannerLayoutBuilder.addImages(activity, layout, BannerLayoutBuilder.config!!)

            layout.addView(imageView, imageView.layoutParams)
        }   // if (imageView)


        // This runs even when the loaded view is not an ImageView, so the adapter redraws after
        // every completed load on a live activity.
        adapter.notifyDataSetChanged()
    }
}

/*
 * A ConstraintLayout that shows a banner in either an image view or a live banner view, chosen by
 * the banner's runtime type. URL strings pass through displayBannerUrl, which first applies any
 * fit size stored by setFitSize. updateBannerByUrlSync fetches on the IO dispatcher and then
 * updates on Main. A caller-set handle is cancelled when the view detaches.
 */
package com.zalrolix.views

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding2.BannerViewBinding
import app.imageloading2.display
import app.imageloading2.isImage
import app.imageloading2.layoutFitWidth
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class BannerView : ConstraintLayout {
    val binding: BannerViewBinding

    /**
     * Both values stay 0 until setFitSize is called, and then displayBannerUrl skips the fit
     * layout.
     */
    private var fitWidth = 0
    private var fitHeight = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = BannerViewBinding.inflate(LayoutInflater.from(context), this, true)
    }

    // Shows an image URL, a Bitmap or a JSONObject banner; any other value fails the cast below and is ignored.
    fun updateBanner(banner: Any?, onComplete: Runnable? = null) {
        try {
            // onComplete is not run for null, for a String rejected by isImage, or when the catch
            // swallows a failure.
            if (banner == null) return

            if (banner is String) {
                if (isImage(banner)) {
                    displayBannerUrl(banner, onComplete)
                }
                return
            } else if (banner is Bitmap) {
                // Each branch sets both views, so only one of them is visible at a time.
                binding.ivBanner.visibility = VISIBLE
                binding.liveBanner.visibility = GONE
                binding.ivBanner.setImageBitmap(banner)
                layoutFitWidth(binding.ivBanner, banner.width, banner.height, onComplete)
            } else if (banner is JSONObject) {
                binding.ivBanner.visibility = GONE
                binding.liveBanner.visibility = VISIBLE
                binding.liveBanner.setBanner(banner)
                onComplete?.run()
            } else {
                displayBannerUrl(banner as String, onComplete)
            }
        } catch (e: Exception) {
        }
    }

    private fun displayBannerUrl(url: String, onComplete: Runnable?) {
        binding.ivBanner.visibility = VISIBLE
        binding.liveBanner.visibility = GONE

        // After setFitSize(Size(1080, 540)), the image is laid out to 1080x540 before loading; if
        // either value is 0, no fit is applied.
        if (fitWidth > 0 && fitHeight > 0) {
            layoutFitWidth(binding.ivBanner, fitWidth, fitHeight, onComplete)
        }
        binding.ivBanner.display(
            url,
            binding.progress
        )
    }

    suspend fun updateBannerByUrlSync(url: String?, onComplete: Runnable?) {
        val banner = withContext(Dispatchers.IO) {
            // false fills the same argument that UpdateBannerByUrlCoroutine passes as
            // forceRefresh.
            getBannerByUrl(url, false)
        }
        withContext(Dispatchers.Main) {
            updateBanner(banner, onComplete)
        }
    }

    var handle: Deferred<Any?>? = null
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val loop = handle
        if (loop != null && loop.isActive) {
            try {
                loop.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setFitSize(size: Size) {
        fitWidth = size.width
        fitHeight = size.height
    }
}

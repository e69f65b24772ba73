package app.imageloading

import com.bumptech.glide.Glide
import com.zalrolix.screens.garlevel.upsell.product.pcu.DynamicScrollableFragment

import app.imageloading2.ImageLoader

import app.activityresult.ActivityResultListener

import downloads.Downloader

import java.io.File

class ImageFileLoader(
    private val fragment: DynamicScrollableFragment,
    private val url: ImageLoader.UriCacheKey,
    private val cacheKey: String?,
    private val trackTiming: Boolean
) : ActivityResultListener {
    /**
     * The fetch returns the File directly, so this call waits until the file exists. Load time is
     * reported only when cacheKey is non-null.
     */
    override fun loadImageFile(callback: Downloader.DownloadCallback) {
        val startMillis = System.currentTimeMillis()
        val imageLoader = ImageLoader.getInstance()
        fragment.context
        val imageFile: File = Glide.with(imageLoader.context).o()
            .Q(url)
            .U().get()
        if (cacheKey != null) fragment.reportLoadTime(cacheKey, System.currentTimeMillis() - startMillis, trackTiming)
        // Emits exactly one file, then completes.
        callback.emit(imageFile)
        callback.complete()
    }
}

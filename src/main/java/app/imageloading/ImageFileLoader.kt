/*
 * When subscribed, downloads the image for a Glide key and emits that single file, then completes.
 * It blocks the subscribing thread until the download finishes.
 */
package app.imageloading

import com.bumptech.glide.Glide
import com.zalrolix.screens.garlevel.upsell.product.pcu.DynamicScrollableFragment

import app.imageloading2.ImageLoader

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

import java.io.File

class ImageFileLoader(
    private val fragment: DynamicScrollableFragment,
    private val url: ImageLoader.UriCacheKey,
    private val cacheKey: String?,
    private val trackTiming: Boolean
) : ObservableOnSubscribe<File> {
    override fun subscribe(emitter: ObservableEmitter<File>) {
        val startMillis = System.currentTimeMillis()
        val imageLoader = ImageLoader.getInstance()
        fragment.context
        // get() waits for the download; if it fails, the exception leaves subscribe before onNext
        // is reached.
        val imageFile: File = Glide.with(imageLoader.context).downloadOnly()
            .load(url)
            .submit().get()
        // Timing is reported only when a cache key is given, and it covers the whole download.
        if (cacheKey != null) fragment.trackTimeEvent(cacheKey, System.currentTimeMillis() - startMillis, trackTiming)
        emitter.onNext(imageFile)
        emitter.onComplete()
    }
}

/*
 * Holds two caches for black-bar removal, both keyed on the photo path joined with its
 * last-modified value, so a changed path or time gives a new key. The disk cache keeps cropped
 * images up to 1 GiB (1024*1024*1024 bytes) in a folder under the app's file dir. The in-memory
 * LRU remembers up to 100 photos already found to need no crop.
 */
package app.blackbar

import android.util.LruCache
import app.context.AppController
import app.display.FileUtils2
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import java.io.File
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper

object BlackBarCache {

    val diskCache: DiskCache
    private val memoryCache = LruCache<String, Boolean>(100)
    init {
        val maxSize = 1024 * 1024 * 1024L
        diskCache = DiskLruCacheWrapper.create(File(FileUtils2.getFileDir(AppController.getInstance().appContext).absolutePath + File.separator + "remove_black_bar_temp_v3"), maxSize)
    }

    /**
     * A miss or an evicted entry returns false, so such a photo is scanned again.
     */
    @JvmStatic
    fun isNoBlackBarCached(photo: Photo) = memoryCache[photo.path + photo.lastmodified] ?: false

    fun cacheNoBlackBarForPhoto(photo: Photo, cache: Boolean = true) {
        memoryCache.put(photo.path + photo.lastmodified, cache)
    }
}

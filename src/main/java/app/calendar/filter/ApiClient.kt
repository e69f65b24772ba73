/*
 * Loads paged photo and album lists for the gallery screens and wraps each page in a
 * SearchResponseBody holding the items, the next offset and any caught error. Both suspend calls
 * run on the IO dispatcher. They build a timestamped, signed request, post it through getRetrofit
 * to the remote service and parse a JSON array with Gson. The special album id "In Your Order"
 * skips the network entirely and builds its photos from HighQualityCache. Failures never throw to
 * the caller; they come back as an empty list with the exception attached.
 */
package app.calendar.filter

import app.gallery2.GalleryApi
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalrolix.gallerylib.jallator.bean.Album
import com.zalrolix.gallerylib.jallator.bean.Photo
import com.zalrolix.gallerylib.jallator.bean.SearchResponseBody
import com.zalrolix.gallerylib.jallator.bean.Size
import com.zalrolix.gallerylib.jallator.bean.Sizes
import app.events.HighQualityCache
import app.events.HttpClientHolder
import app.date.DateFormats
import app.garlevel.DriveHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.activity.tracker.GalleryManager
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import app.gallery7.GalleryLayouts

class ApiClient {

    companion object {
        /**
         * Single shared client, created on first access; Kotlin's lazy is synchronized by default.
         */
        val instance by lazy { ApiClient() }
    }

    /**
     * Cached Retrofit instance, reused by getRetrofit until the configured service URL changes.
     */
    private var retrofit: Retrofit? = null
    private val gson: Gson by lazy { Gson() }

    fun getRetrofit(): Retrofit {
        val baseUrl = GalleryManager.galleryConfig.zalroLixServiceUrl
        // Rebuilds when nothing is cached yet or the configured base URL no longer matches the
        // cached one, so a changed URL takes effect on the next request.
        if (retrofit?.baseUrl()?.toString() != baseUrl) {
            val builder = Retrofit.Builder().baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())

            retrofit = builder.client(HttpClientHolder.client).build()
        }
        // Always non-null here, because the branch above assigns it whenever the check fails.
        return retrofit!!
    }

    suspend fun album(albumId: String, offset: Int, pageSize: Int, sessionKey: String): SearchResponseBody<Photo> =
        withContext(Dispatchers.IO) {
            try {
                // This album id is served locally from the cached item list instead of the remote
                // service.
                if (albumId == "In Your Order") {
                    val orderIds = HighQualityCache.provider?.getItemIds()
                    // Refreshes highQualityItems from preferences so the lookup below sees the
                    // stored flags.
                    HighQualityCache.loadFromPreferences()
                    val photos = orderIds?.map {
                        val createTime = DateFormats.dateTimeFormat.format(it.galleryTimestamp)
                        // The key is the source type's enum name followed directly by the gallery
                        // id, with no separator.
                        val key = "${it.sourceType.name}${it.galleryId}"
                        // Items without an entry in the cache are treated as not high quality.
                        val isAllowCrop = HighQualityCache.highQualityItems[key]?.isGoogleHighQuality ?: false
                        Photo(
                            bytes = null,
                            cart_id = null,
                            date = createTime,
                            height = it.galleryHeight,
                            id = it.galleryId,
                            orientation = it.galleryOrientation,
                            photo = null,
                            sizes = Sizes(
                                null,
                                Size(0, it.galleryLowResPath, 0),
                                Size(0, it.iconThumbnailPath, 0),
                            ),
                            url = it.downloadPath,
                            width = it.galleryWidth,
                            photo_fmt = it.galleryMimeType?.substringAfter("/"),
                            is_png = null,
                            source = it.sourceType,
                            highQuality = isAllowCrop
                        )
                    }?.toMutableList() ?: mutableListOf()
                    // Waits 500 ms before returning; the next offset is null, so this list is
                    // never paged further.
                    delay(500)
                    return@withContext SearchResponseBody(photos, null, null)
                }
                val curTimestamp = System.currentTimeMillis()
                // The same timestamp feeds the query params and the signed params so that both use
                // one consistent time.
                val requestHeader = GalleryManager.buildQueryParams(curTimestamp)
                    .also { it["_method"] = "albums.album" }
                val requestQuery = GalleryManager.buildSignedParams(curTimestamp)
                val requestBody = mutableMapOf(
                    "album_id" to albumId,
                    "include_album" to "0",
                    "from" to offset.toString(),
                    "limit" to pageSize.toString(),
                    "_sessionKey" to sessionKey)

                val result = getRetrofit()
                    .create(GalleryApi::class.java)
                    .getService(requestHeader, requestQuery, requestBody)

                val photoArray = result.getAsJsonArray("photos")
                val list = gson.fromJson<MutableList<Photo>>(
                    photoArray?.toString(),
                    object : TypeToken<MutableList<Photo>>() {}.type
                )

                var nextOffset: Int? = null

                if (list.isNotEmpty()) {
                    // The offset counts server items before the square filter below, e.g. offset
                    // 20 with 15 photos returned gives 35 even if some are then removed; an empty
                    // page leaves it null and ends paging.
                    nextOffset = offset + list.size
                }

                if (DriveHelper.driveReady) {
                    // Square photos are dropped only while DriveHelper reports it is ready.
                    list.removeIf { GalleryLayouts.isSquare(it) }
                }
                SearchResponseBody(list, nextOffset, null)
            } catch (e: Exception) {
                // Any failure yields an empty page with no next offset and the exception for the
                // caller to inspect.
                SearchResponseBody(mutableListOf(), null, e)
            }
        }

    suspend fun albums(offset: Int, pageSize: Int, sessionKey: String): SearchResponseBody<Album> =
        withContext(Dispatchers.IO) {
            try {
                val curTimestamp = System.currentTimeMillis()
                val requestHeader = GalleryManager.buildQueryParams(curTimestamp)
                    .also { it["_method"] = "albums.list" }
                val requestQuery = GalleryManager.buildSignedParams(curTimestamp)
                val requestBody = mutableMapOf(
                    "from" to offset.toString(),
                    "limit" to pageSize.toString(),
                    "_sessionKey" to sessionKey)

                val result = getRetrofit()
                    .create(GalleryApi::class.java)
                    .getService(requestHeader, requestQuery, requestBody)

                val albumsArray = result.getAsJsonArray("albums")

                val list = gson.fromJson<MutableList<Album>>(
                    albumsArray?.toString(),
                    object : TypeToken<MutableList<Album>>() {}.type
                )
                // A short page ends paging: with pageSize 20 and offset 40, 20 albums give 60,
                // while 12 albums give null.
                val nextOffset = if (list.size < pageSize) null else offset + list.size
                SearchResponseBody(list, nextOffset, null)
            } catch (e: Exception) {
                SearchResponseBody(mutableListOf(), null, e)
            }
        }
}

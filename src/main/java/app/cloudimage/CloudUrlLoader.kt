/*
 * Decides which string models the cloud fetcher serves and builds their load data. handles accepts
 * a string beginning, in any letter case, with one of the seven prefixes defined here.
 * buildLoadData pairs a cache key with a new CloudStreamFetcher for that string.
 */
package app.cloudimage

import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.Options
import com.bumptech.glide.signature.ObjectKey
import java.io.InputStream
import kotlin.text.startsWith

// URL prefixes of images that are loaded from cloud sources.
internal const val DROPBOX_THUMBNAILS = "https://www.cloud-media.example/dropbox_thumbnails"
internal const val DROPBOX_PREVIEW = "https://www.cloud-media.example/dropbox_preview"
internal const val DROPBOX_CONTENT = "https://www.cloud-media.example/dropbox_content"
internal const val FACEBOOK_ALBUM_THUMBNAILS = "https://www.cloud-media.example/facebook_album_thumbnails"
internal const val FACEBOOK_ALBUM_OF_ME_THUMBNAILS = "https://www.cloud-media.example/facebook_album_of_me_thumbnails"
internal const val GOOGLEDRIVE_CONTENT = "https://www.cloud-media.example/googledrive_content"
internal const val ONEDRIVE_CONTENT = "https://www.cloud-media.example/onedrive_content"

class CloudUrlLoader : ModelLoader<String, InputStream> {
    override fun buildLoadData(
        model: String,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream> {
        // The whole URL string is the cache key and width and height are ignored, so URLs
        // differing in any query parameter get separate cache entries.
        return ModelLoader.LoadData(ObjectKey(model), CloudStreamFetcher(model))
    }

    /**
     * Keep this list in step with the branches in CloudStreamFetcher.loadData, which calls no
     * callback for a prefix it lacks.
     */
    override fun handles(model: String): Boolean {
        return model.startsWith(DROPBOX_THUMBNAILS, true) ||
                model.startsWith(DROPBOX_PREVIEW, true) ||
                model.startsWith(DROPBOX_CONTENT, true) ||
                model.startsWith(FACEBOOK_ALBUM_THUMBNAILS, true) ||
                model.startsWith(FACEBOOK_ALBUM_OF_ME_THUMBNAILS, true) ||
                model.startsWith(GOOGLEDRIVE_CONTENT, true) ||
                model.startsWith(ONEDRIVE_CONTENT, true)
    }
}

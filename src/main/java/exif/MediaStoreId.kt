/*
 * Normalises a photo id into a MediaStore image URI string and a numeric media id. When the id
 * cannot be found, mediaId is -1.
 */
package exif

import android.content.ContentUris
import android.provider.MediaStore
import android.text.TextUtils

class MediaStoreId(photoId: String) {

    @JvmField val uri: String
    @JvmField val mediaId: Long

    init {
        // A bare number is treated as a MediaStore image id and appended to the external images
        // URI.
        val id = photoId.toLongOrNull()
        if (id != null) {
            //mediaId. sample. "61404"
            mediaId = id
            val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            uri = ContentUris.withAppendedId(contentUri, id).toString()
        } else {
            val defUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()
            // A full external-images URI is kept as it is, and its last path segment is parsed as
            // the id.
            if (!TextUtils.isEmpty(photoId) && photoId.startsWith(defUri)) {
                //mediaStoreId. sample. "content://media/external/images/media/61404"
                uri = photoId
                mediaId = try {
                    photoId.substringAfterLast("/").toLong()
                } catch (e: Exception) {
                    e.printStackTrace()
                    -1
                }
            } else {
                //other uri
                uri = photoId
                // Any other string is kept as the URI, with no media id.
                mediaId = -1
            }
        }
    }

}

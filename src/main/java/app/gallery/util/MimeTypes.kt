/*
 * Guesses an image MIME type from a file name or URL path by case-insensitive suffix match on the
 * supported subtypes, mapping jpg to image/jpeg and giving null otherwise.
 */
package app.gallery.util

import java.net.URL

object MimeTypes {
    val supportedMimeTypes = mutableSetOf("image/png", "image/jpeg", "image/jpg", "image/heic", "image/heif", "image/webp")

    fun getMimeTypeByName(name: String): String? {
        val result = supportedMimeTypes.find { type -> name.endsWith(type.split("/")[1], true) }
        return if (result == "image/jpg") {
            "image/jpeg"
        } else result
    }

    fun getMimeTypeUri(uri: String): String? {
        val path: String = URL(uri).path
        return getMimeTypeByName(path)
    }
}

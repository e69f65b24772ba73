/*
 * Maps image file extensions to MIME types by matching them against the subtype half of six fixed
 * image types, which are checked in insertion order.
 */
package com.zalrolix.fplib.workflow.selectphoto.common

import java.net.URL

object MimeTypeUtil {

    const val MIME_TYPE_PNG = "image/png"
    const val MIME_TYPE_JPEG = "image/jpeg"
    const val MIME_TYPE_JPG = "image/jpg"
    const val MIME_TYPE_HEIC = "image/heic"
    const val MIME_TYPE_HEIF = "image/heif"
    const val MIME_TYPE_WEBP = "image/webp"

    val mimeTypes = mutableSetOf<String>().apply {
        add("image/png")
        add("image/jpeg")
        add("image/jpg")
        add("image/heic")
        add("image/heif")
        add("image/webp")
    }

    @JvmStatic
    fun getMimeType(suffix: String): String? {
        val mime = mimeTypes.find {
            // The match ignores case, and "jpg" returns image/jpg here, unlike getMimeTypeByName.
            it.split("/")[1].equals(suffix, true)
        }
        return mime
    }

    /**
     * @param name: [uri.path]
     */
    @JvmStatic
    fun getMimeTypeByName(name: String): String? {
        var mime = mimeTypes.find {
            name.endsWith(it.split("/")[1], true)
        }
        // Names ending in jpg and names ending in jpeg both resolve to image/jpeg, so "a.JPG"
        // gives image/jpeg.
        if (mime == MIME_TYPE_JPG) {
            mime = MIME_TYPE_JPEG
        }
        return mime
    }

    @JvmStatic
    fun getMimeTypeUri(uri: String): String? {
        // URL throws MalformedURLException for schemes that java.net.URL has no handler for, and
        // only the path, without the query, is matched.
        val url = URL(uri)
        return getMimeTypeByName(url.path)
    }
}

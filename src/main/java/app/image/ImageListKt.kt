/*
 * Picks an image source, either from the image with the largest side or from the middle image by
 * height.
 */
package app.image

import com.zalrolix.gallerylib.facebook.bean.Image
import kotlin.math.max

fun List<Image>.source(): String? {
    return fold(0 to null) { result: Pair<Int, String?>, i: Image ->
        val size = max(i.height ?: 0, i.width)
        // Ties keep the earlier image. An empty list, or sides all at 0, gives null.
        if (size <= result.first) result else (size to i.source)
    }.second
}

fun List<Image>.mediumSource(): String? {
    // Four images give index 2 after the descending sort.
    return sortedByDescending { it.height }.run { getOrNull(size / 2) }?.source
}

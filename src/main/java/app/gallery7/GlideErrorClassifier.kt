/*
 * Maps a Glide load failure to a LoadErrorKind by following the first cause through nested
 * GlideExceptions and classifying the first non-Glide cause as a socket timeout, HTTP 403 or HTTP
 * 404.
 */
package app.gallery7

import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.engine.GlideException
import java.net.SocketTimeoutException

fun GlideException.error(level: Int = 0): LoadErrorKind {
    var kind = LoadErrorKind.OTHER
    // After more than ten nested levels the result is OTHER.
    if(level > 10) return kind

    // Indexing an empty causes list throws; the null that results leads to OTHER.
    val cause = try {
        causes[0]
    }
    catch (e: Exception) {
        null
    }

    if(cause is GlideException) {
        kind = cause.error(level + 1)
    }
    else {
        when(cause) {
            is SocketTimeoutException -> kind = LoadErrorKind.TIMEOUT
            is HttpException -> {
                when (cause.statusCode) {
                    403 -> kind = LoadErrorKind.EXPIRED
                    404 -> kind = LoadErrorKind.NOT_FOUND
                }
            }
        }
    }

    return kind
}

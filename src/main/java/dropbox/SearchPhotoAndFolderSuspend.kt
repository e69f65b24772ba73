/*
 * Fetches one page of a Dropbox folder listing as gallery items and never lets an exception
 * escape. Without a cursor it starts a listing at the path, and with a cursor it continues one.
 * Entries are cut down to folders and to files the repository accepts as image names. Any failure
 * comes back as an empty body that holds the exception.
 */
package dropbox

import app.common2.StringPair
import app.events.AuthErrorCode
import app.events.AuthErrorHub
import app.gallery6.GallerySourceType
import com.dropbox.core.InvalidAccessTokenException
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata
import com.dropbox.core.v2.files.ListFolderResult
import com.dropbox.core.v2.files.Metadata
import gallery.dropbox.DropboxGalleryItem
import gallery.dropbox.SearchResponseBody

// Lists one page of a folder, keeping folders and supported image files
suspend fun searchPhotoAndFolderSuspend(cursor: String?, repo: DropboxRepositoryV2, path: String, limit: Int): SearchResponseBody {
    return try {
        val result: ListFolderResult = if (cursor.isNullOrEmpty()) {
            // Initial request: start from normalized path
            val normalizedPath = if (path == StringPair.ROOT_ID) StringPair.REAL_ROOT_ID else path
            repo.createClient().files()
                .listFolderBuilder(normalizedPath)
                .withLimit(limit.toLong())
                .start()
        } else {
            // Paginated request: continue from cursor
            repo.createClient().files().listFolderContinue(cursor)
        }

        val items = result.entries?.filter { metaData: Metadata ->
            when (metaData) {
                is FolderMetadata -> true
                is FileMetadata -> repo.isSupportedImageName(metaData.name)
                else -> false
            }
        }?.map { DropboxGalleryItem(metadata = it) }?.toMutableList() ?: mutableListOf()

        // A null value here tells the caller that there are no further pages.
        val nextValue = if (result.hasMore) result.cursor else null
        SearchResponseBody(items, nextValue, null)
    } catch (e: InvalidAccessTokenException) {
        // A bad token is also reported to the auth error hub, and then the usual empty result is
        // returned.
        AuthErrorHub.notifyAuthError(
            GallerySourceType.GALLERY_SOURCE_DROPBOX,
            AuthErrorCode.DROPBOX_INVALID_ACCESS_TOKEN,
            e.authError.toString()
        )
        SearchResponseBody(mutableListOf(), null, e)
    } catch (e: Exception) {
        SearchResponseBody(mutableListOf(), null, e)
    }
}

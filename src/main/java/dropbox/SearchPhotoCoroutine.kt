/*
 * Fetches one page of a Dropbox folder listing and turns its image files into gallery items. The
 * first call, with no cursor, starts the listing. Later calls pass back the returned cursor to
 * continue it. Failures never propagate; they come back inside the response body.
 */
package dropbox

import com.dropbox.core.InvalidAccessTokenException
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.ListFolderResult
import app.common2.StringPair
import gallery.dropbox.DropboxGalleryItem
import gallery.dropbox.SearchResponseBody
import app.events.AuthErrorCode
import app.events.AuthErrorHub
import app.gallery6.GallerySourceType

internal class SearchPhotoCoroutine(
    private val cursor: String?,
    private val repository: DropboxRepositoryV2,
    private val folderPath: String,
    private val limit: Int
) {

    suspend operator fun invoke(): SearchResponseBody {
        try {
            val result: ListFolderResult
            // A null or empty cursor starts a fresh listing of folderPath, capped at limit
            // entries, with ROOT_ID mapped to REAL_ROOT_ID. Otherwise the cursor resumes the
            // earlier listing, so folderPath and limit are not used.
            if (cursor.isNullOrEmpty()) {
                // Get files and folder metadata of the requested folder
                result = repository.createClient().files().listFolderBuilder(if (folderPath == StringPair.ROOT_ID) StringPair.REAL_ROOT_ID else folderPath).withLimit(limit.toLong()).start()
            } else {
                result = repository.createClient().files().listFolderContinue(cursor)
            }
            // Folders and deleted entries are dropped, and only file names accepted by
            // isSupportedImageName become items; a null entries list gives an empty page.
            val dropboxGalleryItems: MutableList<DropboxGalleryItem> = result.entries?.filterIsInstance<FileMetadata>()
                ?.filter { repository.isSupportedImageName(it.name) }
                ?.map { DropboxGalleryItem(it) }
                ?.toMutableList() ?: mutableListOf()
            // The cursor is handed back only while more pages exist, so a null cursor tells the
            // caller the listing is finished.
            return SearchResponseBody(dropboxGalleryItems, if (result.hasMore) result.cursor else null, null)
        } catch (e: InvalidAccessTokenException) {
            // An invalid token is also broadcast as an auth error before the empty result carrying
            // the exception is returned.
            AuthErrorHub.notifyAuthError(GallerySourceType.GALLERY_SOURCE_DROPBOX, AuthErrorCode.DROPBOX_INVALID_ACCESS_TOKEN, e.authError.toString())
            return SearchResponseBody(mutableListOf(), null, e)
        } catch (e: Exception) {
            return SearchResponseBody(mutableListOf(), null, e)
        }
    }

}

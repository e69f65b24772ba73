/*
 * Runs drive searches through the shared repository on the IO dispatcher and narrows each search
 * with a filter query option. The photo search keeps only items that have both an image facet and
 * a file facet. The combined search runs the photo search to completion first. It then runs a
 * folder search with the same query and next builder, and picks which of the two responses to
 * return.
 */
package onedrive.search

import androidx.lifecycle.ViewModel
import com.onedrive.sdk.extensions.IItemCollectionRequestBuilder
import com.onedrive.sdk.options.QueryOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.onedrive.model.SearchResponseBody
import onedrive.SharedOneDriveRepository
import onedrive.searchFolderCoroutine

class OneAlviZaViewModel : ViewModel() {

    suspend fun searchPhotos(query: String, next: IItemCollectionRequestBuilder?): SearchResponseBody {
        val sharedOneDriveRepository = SharedOneDriveRepository.instance
        val filterParam = QueryOption("filter", "image ne null and file ne null")
        return withContext(Dispatchers.IO) {
            sharedOneDriveRepository.searchFolderCoroutine(
                next,
                query,
                listOf(filterParam)
            )
        }
    }

    // Prepends an "in this folder" entry when both photos and folders were found.
    suspend fun searchPhotoAndFolder(query: String, next: IItemCollectionRequestBuilder?): SearchResponseBody {
        // Both searches receive the same next builder, so the photo and folder lists come from the
        // same request position.
        val photoResult = searchPhotos(query, next)
        val sharedOneDriveRepository = SharedOneDriveRepository.instance
        val filterParam = QueryOption("filter", "folder ne null")
        val folderResult = withContext(Dispatchers.IO) {
            sharedOneDriveRepository.searchFolderCoroutine(
                next,
                query,
                listOf(filterParam)
            )
        }
        val photos = photoResult.data
        val folders = folderResult.data
        return when {
            photos.isEmpty().not() && folders.isEmpty().not() -> {
                // The entry wraps the first photo hit's drive item and is flagged before
                // insertion.
                val first = photos.first()
                val parentDriveItem = first.driveItem
                val o = InThisFolderItem(parentDriveItem)
                o.flagged = true
                // The entry goes into the folder response's own list at index 0, and that response
                // is returned. For example, 3 photos and 2 folders yield 3 entries: the
                // in-this-folder entry, then the 2 folders. The photos are left out.
                folderResult.data.apply {
                    add(0, o)
                }
                folderResult
            }
            // Folders without photos: the folder response is returned unchanged.
            folders.isEmpty().not() -> {
                folderResult
            }
            else -> {
                // No folders: the photo response is returned, which may be empty.
                photoResult
            }
        }
    }
}

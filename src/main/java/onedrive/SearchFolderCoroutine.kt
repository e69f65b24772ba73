/*
 * Loads one page of a OneDrive folder listing on the calling thread. It keeps folders and
 * supported images through the repository filter, and it drops square items when DriveHelper
 * reports ready. The result is wrapped with the request builder for the following page.
 */
package onedrive

import com.onedrive.sdk.extensions.IItemCollectionRequestBuilder
import com.onedrive.sdk.options.Option
import app.garlevel.DriveHelper
import app.gallery7.GalleryLayouts
import app.onedrive.model.OneDriveGalleryItem
import app.onedrive.model.SearchResponseBody
import app.onedrive.OneDriveSettings

private class SearchFolderCoroutine(
    private val repository: OneDriveRepository,
    private val folder: IItemCollectionRequestBuilder?,
    private val parentId: String,
    private val options: List<Option>
) {
    /**
     * There are three outcomes: a body with the page's items, an empty body carrying the
     * exception, or an empty body with no error when the repository has no client.
     */
    fun run() = try {
        repository.client?.let {
            // Continue from the given page, or else start at the folder's children
            val request = folder?.buildRequest(options) ?: it.drive.getItems(parentId).children
                .buildRequest(options)
                .expand(OneDriveSettings.EXPAND_FIELDS)

            val page = request.get()
            val items = page.currentPage.filter(repository.filter).map { OneDriveGalleryItem(it) }.toMutableList()
            // SquareFilter returns true for square items, so removeIf drops them.
            if (DriveHelper.driveReady) items.removeIf { SquareFilter(it) }

            // Passing nextPageToken back as folder fetches the following page.
            SearchResponseBody(data = items, nextPageToken = page.nextPage, error = null)
        }
    } catch (exception: Exception) {
        SearchResponseBody(data = ArrayList(), nextPageToken = null, error = exception)
    } ?: SearchResponseBody(data = ArrayList(), nextPageToken = null, error = null)

    private object SquareFilter : (OneDriveGalleryItem) -> Boolean {
        override fun invoke(item: OneDriveGalleryItem) = GalleryLayouts.isSquare(item)
    }
}

/**
 * Lists one page of a folder's children that match the options; a null folder page starts at the
 * first page of parentId.
 */
fun OneDriveRepository.searchFolderCoroutine(
    folder: IItemCollectionRequestBuilder?,
    parentId: String,
    options: List<Option>
): SearchResponseBody = SearchFolderCoroutine(this, folder, parentId, options).run()

package onedrive

import drive.LayoutGenerator
import drive.ListLayout
import drive.OneDriveAccount
import app.garlevel.DriveHelper
import app.onedrive.model.OneDriveGalleryItem
import app.onedrive.model.SearchResponseBody2
import options.QueryOption
import options.RequestOption
import app.onedrive.OneDriveSettings
import utils.isSquare

private class SearchFolderCoroutine(
    private val repository: OneDriveRepository,
    private val folder: ListLayout?,
    private val parentId: String,
    private val options: List<RequestOption>
) {
    /**
     * An exception gives empty items with the error; no client gives empty items with no error.
     */
    fun run() = try {
        repository.client?.let {
            // Continue from the given page, or else start at the folder's children
            val request = folder?.buildRequest() ?: it.getGraphClient().item(parentId)
                .let { builder ->
                    LayoutGenerator(builder.requestUrlWith("children"), builder.client as OneDriveAccount, options)
                }.apply {
                    // The expand option is added only to a first-page request; continued pages use
                    // the folder's own request.
                    baseRequest.queryOptions += QueryOption("expand", OneDriveSettings.EXPAND_FIELDS)
                }

            val page = request.get()
            val items = page.currentPage.filter(repository.filter).map { OneDriveGalleryItem(it) }.toMutableList()
            // Square items are removed only while driveReady is set.
            if (DriveHelper.driveReady) items.removeIf { SquareFilter(it) }

            SearchResponseBody2(items = items, nextPage = page.nextPage, error = null)
        }
    } catch (exception: Exception) {
        SearchResponseBody2(items = ArrayList(), nextPage = null, error = exception)
    } ?: SearchResponseBody2(items = ArrayList(), nextPage = null, error = null)

    private object SquareFilter : (OneDriveGalleryItem) -> Boolean {
        override fun invoke(item: OneDriveGalleryItem) = item.isSquare
    }
}

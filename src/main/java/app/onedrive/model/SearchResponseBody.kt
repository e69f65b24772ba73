package app.onedrive.model

import com.onedrive.sdk.extensions.IItemCollectionRequestBuilder

/**
 * Carries one page of OneDrive items, a request builder for the next page, and an optional error.
 */
data class SearchResponseBody(
    val data: MutableList<OneDriveGalleryItem>,
    val nextPageToken: IItemCollectionRequestBuilder?,
    val error: Throwable? = null,
)

package app.onedrive.model

import ob.i_2

/**
 * One page of items, the token for the next page, and an optional failure.
 */
data class SearchResponseBody(
    val data: MutableList<OneDriveGalleryItem>,
    val nextPageToken: i_2?,
    val error: Throwable? = null,
)

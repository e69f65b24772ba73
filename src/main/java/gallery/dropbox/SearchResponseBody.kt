/*
 * Holds one page of Dropbox items, next-page token and error.
 */
package gallery.dropbox

data class SearchResponseBody(
    var data: List<DropboxGalleryItem>,
    var nextPageToken: String?,
    var error: Throwable?
)

/*
 * Holds one page of Drive gallery items, the token for the next page, and any fetch error.
 */
package app.drive.gallery

data class AlviZaResponse(val items: MutableList<DriveGalleryItem>, val nextPageToken: String?, val error: Exception?)
{
    override fun toString(): String
    {
        return "SearchResponseBody(nextPageToken=$nextPageToken, data=$items, error=$error)"
    }

    /**
     * The hash uses the same three fields as the generated equals.
     */
    override fun hashCode(): Int
    {
        var result = nextPageToken?.hashCode() ?: 0
        result = result * 31 + items.hashCode()
        return result * 31 + (error?.hashCode() ?: 0)
    }
}

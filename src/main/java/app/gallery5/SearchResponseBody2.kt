package app.gallery5

/**
 * One page of a local search: the items, the token of the next page (null after the last) and the
 * error that ended the search, if any. data is never null, so a failed search still gives a list.
 */
data class SearchResponseBody2<T, NXT>(
    val data: MutableList<T>,
    val nextPageToken: NXT?,
    val error: Throwable?
)

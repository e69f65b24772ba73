package googlephotos

/**
 * Key of the Google Photos "search" secondary page. It has no state.
 */
class SearchParam

package googlephotos

/**
 * Key of the Google Photos "sharedAlbums" secondary page. It has no state.
 */
class SharedAlbumsParam

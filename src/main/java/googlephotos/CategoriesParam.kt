package googlephotos

/**
 * Key of the Google Photos "categories" secondary page. It has no state.
 */
class CategoriesParam

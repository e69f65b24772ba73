package app.gallery.search2

class CountPhotosByPathLambda(
    val LocalRepository: LocalRepository,
    private val path: String,
) {
    fun count(): Int{
        // There is no date filter. Offset 0 and an unbounded limit make the cursor count every
        // photo under path.
        val param = LocalImageRepository.SearchParam(
            relativePaths = arrayOf(path),
            offset = 0,
            limit = Int.MAX_VALUE,
            ignoreDirs = listOf("Android/Data/"),
            mimeTypes = LocalImageRepository.mimeTypes,
            sort = LocalRepository.descending
        )
        val cursor = LocalRepository.queryCursor(param)

        // A missing cursor counts as zero, and close errors are ignored.
        if (cursor == null) return 0

        val totalCount = cursor.count
        try {
            cursor.close()
        } catch (e: Exception) {
        }
        return totalCount
    }

}

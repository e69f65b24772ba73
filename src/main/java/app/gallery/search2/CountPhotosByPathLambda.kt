/*
 * Counts the images under one relative path, excluding Android/Data/, by taking the row count of a
 * query cursor; a null cursor counts as zero.
 */
package app.gallery.search2

class CountPhotosByPathLambda(
    val LocalRepository: LocalRepository,
    private val path: String,
) {
    fun count(): Int{
        val param = LocalImageRepository.Param(
            relativePath = arrayOf(path),
            pageNum = 0,
            pageSize = Int.MAX_VALUE,
            ignoreFolderRelativePaths = listOf("Android/Data/"),
            mineType = LocalImageRepository.getMimeTypes(),
            sortParam = LocalRepository.sortDesc
        )
        val cursor = LocalRepository.queryCursor(param)

        if (cursor == null) return 0

        val totalCount = cursor.count
        // Close failures are ignored, so the count already read is still returned.
        try {
            cursor.close()
        } catch (e: Exception) {
        }
        return totalCount
    }

}

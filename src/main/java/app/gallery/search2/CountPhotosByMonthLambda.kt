/*
 * Counts the images added during one calendar month. It queries every folder except Android/Data/,
 * filters on a DATE_ADDED range and returns the row count of the resulting cursor, which is then
 * closed.
 */
package app.gallery.search2

import android.provider.MediaStore
import app.gallery7.DateRangeUtils

class CountPhotosByMonthLambda(
    private val year: Int,
    private val month:Int,
    val LocalRepository: LocalRepository,
) {
    fun count(): Int{
        val (startTime, endTime) = DateRangeUtils.monthToMilliSecondsRange(year, month)

         // DATE_ADDED holds seconds, so the millisecond bounds are divided by 1000 with
         // truncation: 1,700,000,000,999 becomes 1,700,000,000. The range includes the start and
         // excludes the end.
         val param = LocalImageRepository.Param(
            relativePath = arrayOf(""),
            pageNum = 0,
            pageSize = Int.MAX_VALUE,
            ignoreFolderRelativePaths = listOf("Android/Data/"),
            mineType = LocalImageRepository.getMimeTypes(),
            sortParam = LocalRepository.sortDesc,
            selection = "and (${MediaStore.Images.Media.DATE_ADDED} >= ${startTime/1000}) and (${MediaStore.Images.Media.DATE_ADDED} < ${endTime/1000})"
        )

        val cursor = LocalRepository.queryCursor(param)

        if (cursor == null) return 0

        val totalCount = cursor.count
        try {
            cursor.close()
        }catch(e:Exception){}
        return totalCount
    }

}

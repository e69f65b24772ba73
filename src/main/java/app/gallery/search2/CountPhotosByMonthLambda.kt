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

         // DATE_ADDED holds seconds, so the millisecond month bounds are divided by 1000. The
         // range is half-open, which includes the start and excludes the end.
         val param = LocalImageRepository.SearchParam(
            relativePaths = arrayOf(""),
            offset = 0,
            limit = Int.MAX_VALUE,
            ignoreDirs = listOf("Android/Data/"),
            mimeTypes = LocalImageRepository.mimeTypes,
            sort = LocalRepository.descending,
            selection = "and (${MediaStore.Images.Media.DATE_ADDED} >= ${startTime/1000}) and (${MediaStore.Images.Media.DATE_ADDED} < ${endTime/1000})"
        )

        val cursor = LocalRepository.queryCursor(param)

        // A missing cursor counts as zero.
        if (cursor == null) return 0

        val totalCount = cursor.count
        // Close errors are ignored so the count is still returned.
        try {
            cursor.close()
        }catch(e:Exception){}
        return totalCount
    }

}

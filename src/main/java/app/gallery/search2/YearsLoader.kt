/*
 * Builds the year albums. A start/end year pair is read on the IO dispatcher, and every year in
 * that range is queried concurrently. One cover photo is chosen per year, and each year with a
 * cover becomes a folder item tagged with that year's milliseconds. A title item is put at the
 * head only when at least one year folder exists. A CoroutineScope receiver is required because
 * the per-year queries are async children of that scope.
 */
package app.gallery.search2

import app.gallery5.GalleryFolder
import app.gallery7.DateRangeUtils
import app.gallery7.UiResources
import com.zalrolix.fpuk.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import java.util.Calendar

/**
 * 负责按年份查询图片，生成按年份分组的相册列表。包含：
 * 1. 查询数据源给出的年份范围内每年的图片（如果有）
 * 2. 当前年份的封面取第一张与最新图片不在同一天拍摄的图片，其他年份优先选择与今天同月同日拍摄的图片
 * 3. 每个相册显示年份作为名称，封面来自该年份
 * 4. 按年份降序排序（最新年份在前）
 * 5. 自动在列表顶部添加"年份"标题
 */
class YearsLoader(private val repository: LocalRepository) {

    /**
     * 并发查询每年图片，生成年份相册列表
     *
     * @return 年份相册列表，包含标题项和各年份项
     */
    suspend fun CoroutineScope.loadYears(): List<GalleryFolder> {
        //start and end year
        val range = withContext(Dispatchers.IO) {
            // A null range ends the call with an empty list, without a title.
            yearsRangeSuspend(repository)
        } ?: return listOf()
        val now = Calendar.getInstance()
        val galleryFolders = mutableListOf<GalleryFolder>()
        // The range is reversed because awaitAll keeps input order, so the newest year comes
        // first. For example, a range of (2019, 2021) gives 2021, 2020, 2019.
        val yearsList = (range.first..range.second).reversed()

        galleryFolders.addAll(
            yearsList.map { year ->
                async {
                    val result = withContext(Dispatchers.IO) {
                        SearchPhotosByYearLambda(repository, year)(this)
                    }
                    // For the current year, day1 is the first photo's calendar day. The cover is
                    // the first photo from a different day, or the first photo if all of them
                    // share that day. An empty list puts day1 at the epoch, and the cover is null.
                    val cover = if (year == now.get(Calendar.YEAR)) {
                        val day1 = Calendar.getInstance().apply {
                            timeInMillis = (result.data.firstOrNull()?.addedTime ?: 0L) * 1000
                        }
                        result.data.firstOrNull {
                            val day2 = Calendar.getInstance().apply {
                                timeInMillis = it.addedTime * 1000
                            }
                            //判断是否与第一张图片不在同一天
                            !(day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR) &&
                                    day1.get(Calendar.MONTH) == day2.get(Calendar.MONTH) &&
                                    day1.get(Calendar.DAY_OF_MONTH) == day2.get(Calendar.DAY_OF_MONTH))
                        } ?: result.data.firstOrNull()
                    } else {
                        // For earlier years, the cover is the first photo taken on today's month
                        // and day. For example, run on March 5, a 2020 photo from March 5, 2020 is
                        // picked; if none matches, the first photo is used.
                        result.data.firstOrNull {
                            val day2 = Calendar.getInstance().apply {
                                timeInMillis = it.addedTime * 1000
                            }
                            //判断是否在同月同日
                            now.get(Calendar.MONTH) == day2.get(Calendar.MONTH) &&
                                    now.get(Calendar.DAY_OF_MONTH) == day2.get(Calendar.DAY_OF_MONTH)
                        } ?: result.data.firstOrNull()
                    }
                    Pair(year, cover)
                }

            }.awaitAll().mapNotNull { (name, cover) ->
                cover?.let {
                    // Years with no photos have a null cover and are dropped here. count is always
                    // 1 for a year folder.
                    GalleryFolder(
                        name = name.toString(),
                        count = 1,
                        uri = it.uri,
                        type = GalleryFolder.FolderType.FOLDER_TYPE_YEAR
                    ).apply {
                        tag = DateRangeUtils.yearToMillSeconds(name)
                    }
                }
            })
        if (galleryFolders.isNotEmpty()) {
            // The title's count is the number of year folders, read before the title itself is
            // inserted.
            galleryFolders.add(
                0,
                GalleryFolder(
                    name = UiResources.resToString(R.string.g_album_years),
                    count = galleryFolders.size,
                    type = GalleryFolder.FolderType.FOLDER_TYPE_YEARS_TITLE
                )
            )
        }
        return galleryFolders
    }
}

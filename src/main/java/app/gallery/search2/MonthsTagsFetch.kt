/*
 * Builds a month index for one year. It launches one searchPhotosByMonth query per month as async
 * children of the caller's scope. A month is kept only when its query returned at least one photo.
 */
package app.gallery.search2

import app.gallery7.DateRangeUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * 获取指定年份下的月份标签列表
 * @param repository 数据源
 * @param year 查询的年份
 */
class MonthsTagsFetch(private val repository: LocalRepository, private val year: Int) {
    /**
     * 并行查询12个月的数据，筛选出有数据的月份
     * 结果包含月份名称和对应的时间戳，按月份顺序排列
     */
    suspend fun CoroutineScope.fetchMonthsTags(): List<Pair<String, Long>> {
        return (0..11)
            .map { month ->
                async {
                    val result = repository.searchPhotosByMonth(year, month)
                    // Only the first item is taken, and it serves solely as a null check for
                    // whether the month has photos.
                    Pair(month, result.data.firstOrNull())
                }
            }
            .awaitAll()
            .mapNotNull { (month, item) ->
                item?.let {
                    Pair(DateRangeUtils.monthToString(month), DateRangeUtils.yearToMillSeconds(year, month))
                }
            }
    }
}

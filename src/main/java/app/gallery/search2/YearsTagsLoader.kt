/*
 * Produces a year index by running YearsLoader and dropping its title item. Each remaining
 * folder's name is paired with the tag YearsLoader set on it.
 */
package app.gallery.search2

import app.gallery5.GalleryFolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class YearsTagsLoader(private val repository: LocalRepository) {
    /**
     * 扫描所有包含照片的年份，生成年份索引列表
     *
     * 复用 YearsLoader 的结果，去掉标题项，返回年份名称与对应的时间戳
     */
    suspend fun loadYearsTags(): List<Pair<String, Long>> {
        val gallerys = withContext(Dispatchers.IO) {
            // run provides the CoroutineScope receiver that loadYears needs, here the scope of the
            // withContext block.
            YearsLoader(repository).run {
                loadYears()
            }
        }.toMutableList()
        gallerys.removeIf { galleryFolder ->
            galleryFolder.type == GalleryFolder.FolderType.FOLDER_TYPE_YEARS_TITLE
        }
        // The cast to Long relies on YearsLoader assigning a Long tag to every year folder.
        return gallerys.map { galleryFolder ->
            Pair(galleryFolder.name, galleryFolder.tag as Long)
        }
    }
}

/*
 * Wraps local media queries for the gallery's search and album screens. Each search or count
 * method moves its work onto the IO dispatcher and hands it to a query object built with this
 * repository, then returns that object's result. The folder helpers run a recursive path search
 * and turn the hits into one GalleryFolder entry. getMyAlbums and getOthers put those entries into
 * titled sections. Callers reach one shared instance through the companion, and its class is
 * picked by the API level.
 */
package app.gallery.search2

import android.os.Build
import app.gallery5.GalleryFolder
import app.gallery5.LocalMediaItem
import app.gallery5.SearchResponseBody2
import app.gallery7.UiResources
import com.zalrolix.fpuk.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

open class LocalRepository : LocalImageRepository() {

    /**
     * Built on the inherited dateColumns; sortDesc is the default order for searchPhotosByPath and
     * for the unpaged searchPhotosByMonth.
     */
    val sortDesc = SortParam(dateColumns, "desc")
    val sortAsc = SortParam(dateColumns, "asc")

    /**
     * Count is the number of items the recursive search returns, and the cover is the uri of the
     * first item, ordered by sortDesc. It returns null for an empty result, a thrown exception or
     * the five-second timeout.
     */
    suspend fun getCustomFolder(name: String, path: String, type: GalleryFolder.FolderType): GalleryFolder? {
        return withContext(Dispatchers.IO) {
            // Gives up after five seconds; any failure yields no folder
            withTimeoutOrNull(5000L) {
                try {
                    val searchPhotosByPath = searchPhotosByPath(path, recursive = true)
                    if(searchPhotosByPath.data.isNotEmpty()) {
                        GalleryFolder(
                                name,
                                searchPhotosByPath.data.size,
                                searchPhotosByPath.data.first().uri,
                                relativePath = path,
                                type = type
                        )
                    } else null
                } catch (e: Exception) {
                    null
                }
            }
        }
    }


    /**
     * Falls back to a Documents entry with count 0 and a null cover, so callers always get a
     * folder and never null.
     */
    suspend fun getDocumentsFolder(): GalleryFolder {
        return getCustomFolder(UiResources.resToString(R.string.g_category_documents),
                GalleryFolder.DOCUMENTS_PATH,
                GalleryFolder.FolderType.FOLDER_TYPE_OTHER) ?: GalleryFolder(UiResources.resToString(R.string.g_category_documents), 0, null, relativePath = GalleryFolder.DOCUMENTS_PATH, type = GalleryFolder.FolderType.FOLDER_TYPE_OTHER)
    }
    suspend fun getDownloadsFolder(): GalleryFolder {
        return getCustomFolder(UiResources.resToString(R.string.g_category_downloads),
                GalleryFolder.DOWNLOADS_PATH,
                GalleryFolder.FolderType.FOLDER_TYPE_OTHER) ?: GalleryFolder(UiResources.resToString(R.string.g_category_downloads), 0, null, relativePath = GalleryFolder.DOWNLOADS_PATH, type = GalleryFolder.FolderType.FOLDER_TYPE_OTHER)
    }

    /**
     * The folder fetch runs on IO, but the filtering and list building below run on the caller's
     * dispatcher.
     */
    suspend fun getMyAlbums(): List<GalleryFolder> {
        val query = withContext(Dispatchers.IO){
            FolderQuery(this@LocalRepository).fetchFolders()
        }
        // Mutates query.data in place; Screenshots, Documents and Downloads are removed here
        // because getOthers shows them in their own section.
        query.data.removeIf {
            it.relativePath == GalleryFolder.SCREENSHOTS_PATH ||
                    it.relativePath == GalleryFolder.DOCUMENTS_PATH ||
                    it.relativePath == GalleryFolder.DOWNLOADS_PATH
        }
        // The title's count is the size after filtering. For example, 5 folders fetched with one
        // being Screenshots gives a title of 4 followed by those 4 folders. If nothing is left,
        // the result is an empty list with no title.
        return query.data.takeIf{
            it.isNotEmpty()
        }?.let{
            val data = query.data
            ArrayList<GalleryFolder>().apply {
                add(GalleryFolder(UiResources.resToString(R.string.g_album_my_albums), data.size, type = GalleryFolder.FolderType.FOLDER_TYPE_ALBUMS_TITLE))
                addAll(data)
            }.toList()
        }?: listOf()
    }

    suspend fun getOthers(): List<GalleryFolder> {
        // The title's count of 3 is fixed to match the three folders after it. Those three are
        // fetched one after another, each within its own five-second limit.
        return listOf(GalleryFolder(UiResources.resToString(R.string.g_album_other), 3, type = GalleryFolder.FolderType.FOLDER_TYPE_OTHER_TITLE),
                getScreenshotsFolder(), getDownloadsFolder(), getDocumentsFolder())
    }

    suspend fun getScreenshotsFolder(): GalleryFolder {
        return getCustomFolder(UiResources.resToString(R.string.g_category_screenshots),
                GalleryFolder.SCREENSHOTS_PATH,
                GalleryFolder.FolderType.FOLDER_TYPE_OTHER) ?: GalleryFolder(UiResources.resToString(R.string.g_category_screenshots), 0, null, relativePath = GalleryFolder.SCREENSHOTS_PATH, type = GalleryFolder.FolderType.FOLDER_TYPE_OTHER)
    }

    /**
     * Paged month search. Note that the function object takes page before pageSize, the reverse of
     * this method's parameter order.
     */
    open suspend fun searchPhotosByMonth(year: Int,
                                         month: Int,
                                         pageSize: Int,
                                         page: Int,
                                         sortOrder: SortParam): SearchResponseBody2<LocalMediaItem, Int> {
        return withContext(Dispatchers.IO) {
            SearchPagedPhotosByMonthFn(year, month, page, pageSize, sortOrder, this@LocalRepository)()
        }
    }


    /**
     * Delegates to SearchPagedPhotosByPathFn, passing the keyword in the place the path-search
     * function receives.
     */
    open suspend fun searchPhotosByKeyword(keyword: String,
                                           pageSize: Int,
                                           page: Int,
                                           sortOrder: SortParam):
            SearchResponseBody2<LocalMediaItem, Int> {
        return withContext(Dispatchers.IO) {
            SearchPagedPhotosByPathFn(this@LocalRepository, keyword, page, pageSize, sortOrder)()
        }
    }

    /**
     * Non-recursive by default; getCustomFolder passes recursive = true so nested folders are
     * included.
     */
    open suspend fun searchPhotosByPath(path: String,
                                        sortOrder: SortParam = sortDesc,
                                        recursive: Boolean = false): SearchResponseBody2<LocalMediaItem, Int> {
        return withContext(Dispatchers.IO) {
            PathSearch(recursive, this@LocalRepository, path, sortOrder).load()
        }
    }

    /**
     * Only a year is given, and PagedYearSearch pages within that year.
     */
    open suspend fun searchRecentPhotos(year: Int,
                                        pageSize: Int,
                                        page: Int):
                                            SearchResponseBody2<LocalMediaItem, Int> {
        return withContext(Dispatchers.IO) {
            PagedYearSearch(year, page, pageSize, this@LocalRepository).load()
        }
    }

    /**
     * Unpaged overload that loads the whole month in one call, sorted newest first by default.
     */
    open suspend fun searchPhotosByMonth(year: Int,
                                         month: Int,
                                         sortOrder: SortParam = sortDesc): SearchResponseBody2<LocalMediaItem, Int> {
        return withContext(Dispatchers.IO) {
            MonthSearch(this@LocalRepository, year, month, sortOrder).load()
        }
    }

    /**
     * Despite the name, it takes no folder and counts by year through CountPhotosByYearLambda.
     */
    open suspend fun countPhotosInFolder(year: Int): Int {
        return withContext(Dispatchers.IO) {
            CountPhotosByYearLambda(year, this@LocalRepository).count()
        }
    }

    open suspend fun countPhotosByMonth(year: Int, month: Int): Int {
        return withContext(Dispatchers.IO) {
            CountPhotosByMonthLambda(year, month, this@LocalRepository).count()
        }
    }

    suspend fun countPhotosByPath(path: String): Int {
        return withContext(Dispatchers.IO) {
            CountPhotosByPathLambda(this@LocalRepository, path).count()
        }
    }

    companion object {
        /**
         * Chosen once, on first access, from the running API level: API 29 and up gets
         * LocalRepositoryApi29, older devices this base class, for the life of the process.
         */
        @get:JvmName("getLocalRepository")
        private val instance: LocalRepository by lazy {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                LocalRepositoryApi29()
            } else {
                LocalRepository()
            }
        }

        /**
         * Kotlin's lazy is synchronized by default, so threads that call this concurrently the
         * first time still share one instance.
         */
        fun getInstance(): LocalRepository = instance
    }
}

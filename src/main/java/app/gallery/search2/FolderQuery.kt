/*
 * Groups the device's external images into folders, one GalleryFolder per folder path, and counts
 * the images in each. A single MediaStore query is read row by row. It is filtered by the
 * repository's MIME list and, when storage is mounted, also by a path exclusion and a minimum
 * size. The first row seen for a path creates its folder, and later rows only raise that folder's
 * count. Folders are returned largest count first, and any exception becomes an empty result that
 * carries the exception.
 */
package app.gallery.search2

import android.content.ContentUris
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import app.activity.tracker.GalleryManager
import app.cache2.LocalCacheFlags
import app.gallery5.GalleryFolder
import app.gallery5.SearchResponseBody2
import app.mediastore.MediaQuery
import java.io.File

class FolderQuery(private val repository: LocalImageRepository) {

    fun fetchFolders(): SearchResponseBody2<GalleryFolder, Int> {
        try {
            // Keyed by folder path for lookups, while folderList keeps first-seen order. Both hold
            // the same GalleryFolder objects, so count updates made through the map also show in
            // the list.
            val treeMap = LinkedHashMap<String, GalleryFolder>()
            val folderList = ArrayList<GalleryFolder>()
            val folderProjection = arrayListOf(
                "bucket_display_name",
                "bucket_id",
                "_id",
                "_data",
                "_size"
            )
            // relative_path exists only from Android Q. Older releases take the folder from the
            // parent of the _data file path instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                folderProjection.add("relative_path")
            }
            // Sorts newest first, e.g. "datetaken desc,date_added desc" on Q and later. The first
            // row of each folder, which sets its uri, is therefore its newest image.
            val sortOrder = repository
                .dateColumns
                .joinToString(",") { "$it desc" }
            // The same array is passed as the selection arguments for the MIME clause in the query
            // below.
            val mineTypeArray = LocalImageRepository.getMimeTypes()
            val mimeSelection = MediaQuery.mimeTypeSelection(mineTypeArray)
            val finalSelection =
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    " ${with(MediaQuery.pathQuery) {
                        excludingPaths(
                            listOf("Android/Data/")
                        )
                    }} and (${mimeSelection}) and _size > ${LocalCacheFlags.LOCAL_MIN_SIZE}"
                } else {
                    "($mimeSelection)"
                }
            // A null cursor yields an empty list with no exception.
            val cursor = GalleryManager.context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                folderProjection.toTypedArray(),
                finalSelection,
                mineTypeArray,
                sortOrder
            )
                ?: return SearchResponseBody2(ArrayList(), null, null)
            while (cursor.moveToNext()) {
                val data = cursor.getString(cursor.getColumnIndex("_data"))
                val folderRelativePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    cursor.getString(cursor.getColumnIndex("relative_path"))
                } else File(data).parent
                // Example: rows in DCIM/Camera/, Pictures/ and DCIM/Camera/ give Camera a count of
                // 2 and Pictures a count of 1.
                if (!treeMap.containsKey(folderRelativePath)) {
                    val bucketId = cursor.getString(cursor.getColumnIndex("bucket_id"))
                    val fileId =
                        cursor.getLong(cursor.getColumnIndex("_id"))
                    val bucketDisplayName =
                        cursor.getString(cursor.getColumnIndex("bucket_display_name"))
                            ?: ""
                    val content =
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileId)
                    val folder = GalleryFolder()
                    folder.count = 1
                    folder.name = bucketDisplayName
                    folder.uri = content
                    folder.bucketId = bucketId
                    folder.parentPath = folderRelativePath
                    folder.relativePath = folderRelativePath
                    treeMap[folderRelativePath] = folder
                    folderList.add(folder)
                } else {
                    treeMap[folderRelativePath]?.count = (treeMap[folderRelativePath]?.count ?: 0) + 1
                }
            }
            cursor.close()
            // The sort is stable, so folders with equal counts keep their first-seen, newest-first
            // order.
            if (folderList.size > 1) {
                folderList.sortWith(FolderCountComparator())
            }
            return SearchResponseBody2(folderList, null, null)
        } catch (e: java.lang.Exception) {
            return SearchResponseBody2(ArrayList(), null, e)
        }
    }

    /**
     * Orders by count descending, because it compares o2 against o1.
     */
    class FolderCountComparator : Comparator<GalleryFolder> {
        override fun compare(o1: GalleryFolder, o2: GalleryFolder): Int {
            return o2.count.compareTo(o1.count)
        }
    }

}

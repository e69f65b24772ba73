/*
 * Reads one page of images from MediaStore and turns each row into a LocalMediaItem. queryCursor
 * builds the selection from the requested paths, MIME types, ignored folders and a minimum size.
 * It then runs a limited, offset query whose form depends on the API level. search runs that query
 * on the IO dispatcher, skips rows with no bucket name, fills in missing dimensions from EXIF and
 * reports the next page number. FolderQuery also uses the companion's MIME list and dateColumns to
 * build its folder query.
 */
package app.gallery.search2

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentUris
import android.database.Cursor
import android.media.ExifInterface
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import app.activity.tracker.GalleryManager
import app.cache2.LocalCacheFlags
import app.gallery5.LocalMediaItem
import app.gallery5.SearchResponseBody2
import app.mediastore.MediaQuery
import app.garlevel.DriveHelper
import config.FeatureFlags
import exif.Exif
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.gallery7.GalleryLayouts

@SuppressLint("Range")
open class LocalImageRepository {
    /**
     * pageNum is zero-based, since the offset is pageNum * pageSize. A relativePath of one empty
     * string drops the path filter, and a "/" entry keeps rows whose bucket name is empty.
     * selection is appended verbatim after the MIME clause, so a non-empty value must start with
     * its own connective, such as " and ...".
     */
    data class Param(
        val relativePath: Array<String>,
        val pageNum: Int,
        val pageSize: Int,
        val ignoreFolderRelativePaths: List<String>,
        val mineType: Array<String>,
        val sortParam: SortParam,
        val selection: String = ""
    )

    /**
     * sort goes straight into the SQL order clause after each column, so it must be a direction
     * keyword. On API 30 and later, only "asc" selects ascending in the query bundle; anything
     * else selects descending.
     */
    data class SortParam(
        val sortBy: List<String>,
        val sort: String
    )

    companion object {
        /**
         * Yields four to six types. The JPEG and HEIF types are always included, and PNG and WebP
         * are added unless the feature flags turn them off.
         */
        fun getMimeTypes(): Array<String> = buildList {
            add("image/jpeg")
            add("image/jpg")
            add("image/heif")
            add("image/heic")
            if (!FeatureFlags.noPng) {
                add("image/png")
            }
            if (!FeatureFlags.noWebp) {
                add("image/webp")
            }
        }.toTypedArray()
    }

    /**
     * This is the projection that search reads. relative_path and datetaken are requested only
     * from Android Q, which matches the version check where search reads datetaken.
     */
    val columns = ArrayList<String>().apply {
        add("_id")
        add("bucket_display_name")

        add("date_modified")
        add("date_added")
        add("orientation")
        add("mime_type")
        add("_data")
        add("_size")
        add("width")
        add("height")
        add("_display_name")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            add("relative_path")
            add("datetaken")
        }
    }

    /**
     * Columns used for newest-first ordering; datetaken exists only from Android Q.
     */
    val dateColumns = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        listOf(
            "datetaken",
            "date_added"
        )
    } else listOf("date_added")

    fun queryCursor(
        param: Param
    ): Cursor? {
        val contentResolver = GalleryManager.context.contentResolver
        // pathsFilter returns both the SQL fragment and its arguments, while nonEmptySelection is
        // paired with no arguments.
        val (selectionPath, selectionArgs) = if (param.relativePath.size == 1) {
            param.relativePath[0].let {
                if (it.isEmpty()) {
                    MediaQuery.pathQuery.nonEmptySelection() to emptyArray<String>()
                } else {
                    with(MediaQuery.pathQuery) {
                        pathsFilter(arrayOf(it))
                    }
                }
            }
        } else {
            with(MediaQuery.pathQuery) {
                pathsFilter(param.relativePath)
            }
        }
        // Path arguments come first because the path clause comes before the MIME clause in the
        // selection string.
        val mySelectionArgs = selectionArgs + param.mineType
        var selection = MediaQuery.mimeTypeSelection(param.mineType)
        // With external storage mounted, also exclude ignored folders and files below the minimum size
        selection = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            "$selectionPath and ${with(MediaQuery.pathQuery) { excludingPaths(param.ignoreFolderRelativePaths) }} and ($selection) ${param.selection} and _size > ${LocalCacheFlags.LOCAL_MIN_SIZE}"
        } else {
            "$selectionPath and ($selection) ${param.selection}"
        }
        val cs = columns.toTypedArray()
        val pageNum = param.pageNum
        val pageSize = param.pageSize
        // Any exception from the query returns null, which search turns into an empty result.
        return try {
            // Below API 30, the limit and offset ride on the sort-order string. For example,
            // sortBy ["date_added"] with sort "desc", pageNum 2 and pageSize 50 gives "date_added
            // desc limit 50 offset 100".
            if (Build.VERSION.SDK_INT < 30) {
                val offset = pageNum * pageSize
                val sql = param.sortParam.sortBy.joinToString(",") { "$it ${param.sortParam.sort}" }
                val limit = "$pageSize offset $offset"
                val sortOrder = "$sql limit $limit"
                contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns.toTypedArray(),
                    selection,
                    mySelectionArgs,
                    sortOrder
                )
            } else {
                val offset = pageNum * pageSize
                // From API 30, the same limit, order and selection are passed in a query-arguments
                // Bundle instead.
                val queryArgs = Bundle()
                queryArgs.putInt(
                    ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    if ("asc" == param.sortParam.sort) ContentResolver.QUERY_SORT_DIRECTION_ASCENDING else ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
                )
                queryArgs.putString(
                    ContentResolver.QUERY_ARG_SQL_LIMIT,
                    "$pageSize offset $offset"
                )
                val sortOrder = param.sortParam.sortBy.joinToString(",") { "$it ${param.sortParam.sort}" }
                queryArgs.putString(
                    ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                    sortOrder
                )
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, mySelectionArgs)
                contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    cs,
                    queryArgs,
                    null
                )
            }
        } catch (e: Exception) {
            null
        }
    }


    suspend fun search(
        param: Param,
    ): SearchResponseBody2<LocalMediaItem, Int> = withContext(Dispatchers.IO) {
        val cursor = queryCursor(param)
        if (cursor != null) {
            val list = ArrayList<LocalMediaItem>()
            while (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndex("_id"))
                val bucketName = cursor.getString(
                    cursor.getColumnIndex(
                        "bucket_display_name"
                    )
                )
                // Rows with an empty bucket name are dropped unless one requested path is exactly
                // "/". Dropped rows still use up slots of the page's limit.
                if (TextUtils.isEmpty(
                        bucketName
                    ) && param.relativePath.firstOrNull { "/" == it } == null
                ) {
                    continue
                }

                val dateModifySeconds = cursor.getLong(cursor.getColumnIndex("date_modified"))
                val dateAddedSeconds = cursor.getLong(cursor.getColumnIndex("date_added"))
                val dateTaken = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    cursor.getLong(cursor.getColumnIndex("datetaken"))
                } else 0L


                val orientation = cursor.getInt(cursor.getColumnIndex("orientation"))
                val mineType = cursor.getString(cursor.getColumnIndex("mime_type"))
                val contentUri =
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                val size = cursor.getLong(cursor.getColumnIndex("_size"))
                val pixelWidth = cursor.getInt(cursor.getColumnIndex("width"))
                val pixelHeight = cursor.getInt(cursor.getColumnIndex("height"))
                val displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"))
                val data = cursor.getString(cursor.getColumnIndexOrThrow("_data"))
                // Missing dimensions are read from the EXIF data unless the cache flags are disabled
                val (width, height, orientation1) = if ((pixelWidth == 0 || pixelHeight == 0) && GalleryManager.galleryConfig.cacheFlags?.takeIf { !it.enabled } == null) {
                    try {
                        GalleryManager.context.contentResolver.openInputStream(contentUri)!!.use { stream ->
                            val exif = Exif(stream)
                            val tagWidth = exif.getInt(0, ExifInterface.TAG_IMAGE_WIDTH)
                            val tagHeight = exif.getInt(0, ExifInterface.TAG_IMAGE_LENGTH)
                            try {
                                val orientationTag = exif.getInt(1, ExifInterface.TAG_ORIENTATION)
                                // For a 90 or 270 rotation the EXIF width and height are swapped,
                                // so the result is in displayed orientation. For example, a
                                // 4000x3000 tag with ROTATE_90 gives 3000x4000 and 90.
                                when (orientationTag) {
                                    ExifInterface.ORIENTATION_ROTATE_180 ->
                                        Triple(tagWidth, tagHeight, 180)
                                    ExifInterface.ORIENTATION_ROTATE_90 ->
                                        Triple(tagHeight, tagWidth, 90)
                                    ExifInterface.ORIENTATION_ROTATE_270 ->
                                        Triple(tagHeight, tagWidth, 270)
                                    else -> Triple(tagWidth, tagHeight, 0)
                                }
                            } catch (e: Exception) {
                                null
                            }
                        }
                    } catch (e: Exception) {
                        // If the stream or the orientation read fails, the code falls back to the
                        // MediaStore width, height and orientation as stored.
                        null
                    } ?: Triple(pixelWidth, pixelHeight, orientation)
                } else if (orientation == 90 || orientation == 270) Triple(pixelHeight, pixelWidth, orientation) else Triple(pixelWidth, pixelHeight, orientation)
                try {
                    list.add(
                        LocalMediaItem(
                            id.toString(),
                            contentUri,
                            dateModify = dateModifySeconds,
                            dateAdded = dateAddedSeconds,
                            dateTaken = dateTaken,
                            orientation = orientation1,
                            mimeType = mineType,
                            displayName = displayName,
                            width = width,
                            height = height,
                            data = data,
                            size = size,
                            bucketName = bucketName ?: ""
                        )
                    )
                } catch (e: Exception) {
                }
            }
            cursor.close()
            // The next page is pageNum + 1 unless this page produced no items. The check runs
            // before the removal below, so a page whose items are all removed still reports a next
            // page.
            val pageNum = if (list.isEmpty()) null else {
                (param.pageNum) + 1
            }
            // When DriveHelper.driveReady is set, items for which GalleryLayouts.isSquare returns
            // true are dropped from the page.
            if (DriveHelper.driveReady) {
                list.removeIf { it ->
                    GalleryLayouts.isSquare(it)
                }
            }
            return@withContext SearchResponseBody2(list, pageNum, null)
        }
        // Reached only when queryCursor returned null.
        return@withContext SearchResponseBody2(ArrayList(), null, null)
    }


}

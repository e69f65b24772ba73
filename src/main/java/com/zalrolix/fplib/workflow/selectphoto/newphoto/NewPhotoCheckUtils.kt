/*
 * Decides whether the photo picker shows recent camera photos, a new-photo banner and a reminder.
 * It combines NewPhotoABHelper, a permission check and flags stored in AppPreferences. Every media
 * store query here is limited to one bucket, the hashed ID of the public DCIM/Camera folder, and
 * uses the WHERE text from getSelection with the matching bind values from getArgs.
 * fetchRecentPhotos and getRecentPhotos turn the newest matching rows into Photo objects, capped
 * at the helper's free count, while getNewPhotoCountSync only counts rows. Banner state is split
 * between persisted keys and in-memory fields, and reset clears both along with the helper.
 */
package com.zalrolix.fplib.workflow.selectphoto.newphoto

import app.core3.AppPreferences

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore

import androidx.lifecycle.MutableLiveData

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoFragment
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoParams
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fplib.workflow.selectphoto.local.LocalGalleryProvider

import java.io.File
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Locale

import app.core3.AppState

import app.cache2.LocalCacheFlags

import kotlin.math.max

import app.log.Logger
import app.log.PermissionUtils

/**
 * As an object, every mutable field below is shared process-wide by all callers and is lost when
 * the process dies, while the AppPreferences keys survive.
 */
object NewPhotoCheckUtils {
    /**
     * Preference keys for the banner: whether it was clicked, whether it was closed, and the epoch
     * day on which the close was last recorded.
     */
    const val HAS_CLICKED_BANNER = "has_clicked_banner"
    const val HAS_CLICKED_BANNER_CLOSE = "has_clicked_close"
    const val CLICKED_BANNER_CLOSE_TIME = "clicked_close_time"

    const val TAG = "NewPhotoCheck"

    /**
     * Preference keys for the reminder: a locally stored order time (a Long that defaults to 0)
     * and whether the reminder has already been shown.
     */
    const val PHOTO_REMINDER_LOCAL_ORDER_TIME = "photo_reminder_local_order_time"
    const val PHOTO_REMINDER_HAD_SHOW = "photo_reminder_had_show"
    /**
     * isNewPhoto matches entries of this list against Photo.id, and its size is the count
     * getAlbumNewPhotos reports for the camera album.
     */
    val newPhotoPathList = mutableListOf<String>()
    val muLiveDataPhotoList = MutableLiveData<List<String>>()

    init {
        // The LiveData holds this same list instance, so later in-place changes to the list are
        // visible through it but do not notify observers. LiveData.setValue must run on the main
        // thread, so the first access to this object must happen there.
        muLiveDataPhotoList.value = newPhotoPathList
    }

    var isSelectPhotoDefaultText = false
    var isSelectMyNewPhoto = false
    var pickerMode = SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO


    /**
     * Evaluated once, when the object is first used: the public DCIM directory plus "/Camera".
     */
    val CAMERA_IMAGE_BUCKET_NAME =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/" + "Camera"
    /**
     * Derived from CAMERA_IMAGE_BUCKET_NAME through getBucketId. It is the first bind value in
     * getArgs, so every query here is restricted to this bucket, and getAlbumNewPhotos and
     * getCameraAlbum use the same value.
     */
    var CAMERA_IMAGE_BUCKET_ID = getBucketId(CAMERA_IMAGE_BUCKET_NAME)

    /**
     * getNewPhotoCountSync overwrites this with the later of the helper's order time and the
     * locally stored one, and reset sets it back to 0.
     */
    var lastOrderTime = 0L
    /**
     * needShowBanner reads this (0 lets the banner through once the other checks pass), and
     * showHasSelectBanner requires it to be above 0.
     */
    var selectPhotoSize = 0
    var hasClickedBannerButton = false

    // only tracked once the banner has been clicked
    var hasGotToSelectSize = false
        set(value) {
            // The persisted click flag is read on every write. While that flag is false, the
            // assignment is ignored and the previous value stays.
            if (hasClickedBanner()) {
                field = value
            }
        }

    /**
     * Clears the close flag once at least one whole month has passed since the stored close day. A
     * missing day defaults to today, which gives 0 months and changes nothing. MONTHS.between
     * counts only complete months: a close on Jan 31 gives 0 on Feb 28 and 1 on Mar 1, and only
     * then is the flag removed. The stored day itself is kept.
     */
    private fun checkLastClickTime() {
        val today = LocalDate.now()
        val clickCloseTime = AppPreferences.instance().storage
                .getLong(CLICKED_BANNER_CLOSE_TIME, today.toEpochDay())
        val clickCloseTimeDate = LocalDate.ofEpochDay(clickCloseTime)
        val monthBetween = ChronoUnit.MONTHS.between(clickCloseTimeDate, today)
        if (monthBetween >= 1) {
            clearClickedBannerFlag()
        }
    }

    /**
     * Supplies bind values in placeholder order: the bucket ID, then the MIME types, then
     * LocalCacheFlags.LOCAL_MIN_SIZE as text. The isC branch gives 6 values (4 types), and the
     * other gives 8 by adding webp and png. Each branch must match getSelection's placeholder
     * count and order, or the query fails or compares the wrong values.
     */
    private fun getArgs(): Array<String> {
        return if (NewPhotoABHelper.isC()) {
            arrayOf(
                    CAMERA_IMAGE_BUCKET_ID,
                    "image/jpeg",
                    "image/jpg",
                    "image/heic",
                    "image/heif",
                    LocalCacheFlags.LOCAL_MIN_SIZE.toString()
            )
        } else {
            arrayOf(
                    CAMERA_IMAGE_BUCKET_ID,
                    "image/jpeg",
                    "image/jpg",
                    "image/heic",
                    "image/heif",
                    "image/webp",
                    "image/png",
                    LocalCacheFlags.LOCAL_MIN_SIZE.toString()
            )
        }
    }

    /**
     * Requires the bucket to match, then any one of the listed MIME types, then a size strictly
     * greater than the bound value. The parentheses keep the OR group from absorbing the bucket
     * and size conditions. The isC form has 1+4+1 = 6 placeholders, and the other has 1+6+1 = 8.
     */
    private fun getSelection(): String {
        return if (NewPhotoABHelper.isC()) {
            MediaStore.Images.ImageColumns.BUCKET_ID +
                    " = ? AND ( " +
                    MediaStore.MediaColumns.MIME_TYPE + " = ? OR " +
                    MediaStore.MediaColumns.MIME_TYPE + " = ? OR " +
                    MediaStore.MediaColumns.MIME_TYPE + " = ? OR " +
                    MediaStore.MediaColumns.MIME_TYPE + " = ?) AND "+
                    MediaStore.MediaColumns.SIZE + " > ?"
        } else {
            MediaStore.Images.ImageColumns.BUCKET_ID +
                    " = ? AND ( " +
                    MediaStore.MediaColumns.MIME_TYPE + " = ? OR " +
                    MediaStore.MediaColumns.MIME_TYPE + " = ? OR " +
                    MediaStore.MediaColumns.MIME_TYPE + " = ? OR " +
                    MediaStore.MediaColumns.MIME_TYPE + " = ? OR " +
                    MediaStore.MediaColumns.MIME_TYPE + " = ? OR " +
                    MediaStore.MediaColumns.MIME_TYPE + " = ?) AND "+
                    MediaStore.MediaColumns.SIZE + " > ?"
        }
    }

    private fun isPhotoListSame(list: List<String>): Boolean {
        if (newPhotoPathList.size != list.size) return false
        for (i in newPhotoPathList.indices) {
            if (newPhotoPathList[i] != list[i]) return false
        }
        return true
    }

    /**
     * Stores today as an epoch day, meaning days since 1970-01-01. checkLastClickTime reads it
     * back.
     */
    private fun saveClickTime() {
        val today = LocalDate.now()
        AppPreferences.instance().putLong(today.toEpochDay(), CLICKED_BANNER_CLOSE_TIME)
    }

    /**
     * Removes only the close flag and leaves the close day and the click flag in place, so
     * hasClickedBannerClose returns false until a close is recorded again.
     */
    fun clearClickedBannerFlag() {
        AppPreferences.instance().remove(HAS_CLICKED_BANNER_CLOSE)
    }

    /**
     * Returns at most freeNum camera-bucket images, newest DATE_ADDED first, each filled in by
     * LocalGalleryProvider.setPhoto. Without permission it returns an empty list. Any exception is
     * printed, and whatever rows were read before it are returned.
     */
    fun fetchRecentPhotos(context: Context): List<Photo> {
        val photoList = mutableListOf<Photo>()
        try {
            // permission not granted
            if (!PermissionUtils.hasAllPermissions(
                            AppState.getApplication(),
                            SelectPhotoFragment.PHOTO_PERMISSION
                    )
            ) return photoList

            val freeNum = NewPhotoABHelper.getFreeNum()
            val projections = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                arrayOf(
                        MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.DATE_MODIFIED,
                        MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns.DATE_ADDED,
                        MediaStore.Images.ImageColumns.DATE_TAKEN,
                        MediaStore.Images.ImageColumns.WIDTH,
                        MediaStore.Images.ImageColumns.HEIGHT,
                        MediaStore.Images.ImageColumns.SIZE,
                        MediaStore.Images.ImageColumns.ORIENTATION
                )
            } else {
                arrayOf(
                        MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.DATE_MODIFIED,
                        MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns.DATE_ADDED,
                        MediaStore.Images.ImageColumns.DATE_TAKEN,
                        MediaStore.Images.ImageColumns.WIDTH,
                        MediaStore.Images.ImageColumns.HEIGHT,
                        MediaStore.Images.ImageColumns.SIZE,
                        MediaStore.Images.ImageColumns.ORIENTATION,
                        "0=0"
                )
            }
            // On Q and later, the limit, offset, sort and selection go into a Bundle of
            // ContentResolver query args. Otherwise the limit is appended as text to the sort
            // order: freeNum 20 gives DATE_ADDED followed by " DESC LIMIT 20 OFFSET 0".
            val cursor =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val args = Bundle()
                        args.putInt(
                                android.content.ContentResolver.QUERY_ARG_LIMIT,
                                freeNum
                        )
                        args.putInt(
                                android.content.ContentResolver.QUERY_ARG_OFFSET,
                                0
                        )
                        args.putStringArray(
                                android.content.ContentResolver.QUERY_ARG_SORT_COLUMNS,
                                arrayOf(
                                        MediaStore.Images.ImageColumns.DATE_ADDED
                                )
                        )
                        args.putInt(
                                android.content.ContentResolver.QUERY_ARG_SORT_DIRECTION,
                                android.content.ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
                        )
                        args.putString(
                                ContentResolver.QUERY_ARG_SQL_SELECTION,
                                getSelection()
                        )
                        args.putStringArray(
                                ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                                getArgs()
                        )
                        context.contentResolver
                                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, args, null)
                    } else {
                        val sortOrder =
                                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC LIMIT " + freeNum + " OFFSET 0"
                        //降序 + limit
                        context.contentResolver
                                .query(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        projections,
                                        getSelection(),
                                        getArgs(),
                                        sortOrder
                                )
                    }

            // use closes the cursor even if setPhoto throws. Column indexes are looked up once
            // before the loop, and getColumnIndex returns -1 for a column the cursor lacks.
            cursor?.use {
                val idColumn = it.getColumnIndex(android.provider.MediaStore.Images.ImageColumns._ID)
                val nameColumn = it.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DISPLAY_NAME)
                val modifyColumn = it.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA)
                val addOrderByColumn =
                        it.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATE_ADDED)
                val modifyDateColumn =
                        it.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATE_MODIFIED)
                val dateTakenColumn =
                        it.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATE_TAKEN)
                val sizeColumn =
                        it.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.SIZE)

                val widthColumn =
                        it.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.WIDTH)
                val heightColumn =
                        it.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.HEIGHT)
                val orientationColumn =
                        it.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.ORIENTATION)
                while (it.moveToNext()) {
                    val photo = Photo().apply {
                        LocalGalleryProvider.setPhoto(
                                it,
                                idColumn,
                                nameColumn,
                                modifyColumn,
                                addOrderByColumn,
                                modifyDateColumn,
                                dateTakenColumn,
                                sizeColumn,
                                widthColumn,
                                heightColumn,
                                orientationColumn,
                                this
                        )
                    }
                    photoList.add(photo)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return photoList
    }

    /**
     * Only the camera bucket reports a count, the size of newPhotoPathList; any other ID yields 0.
     */
    fun getAlbumNewPhotos(id: String): Int {
        return if (CAMERA_IMAGE_BUCKET_ID == id) newPhotoPathList.size else 0
    }

    @SuppressLint("DefaultLocale")
    fun getBucketId(path: String): String {
        return path.lowercase(Locale.ROOT).hashCode().toString()
    }

    /**
     * Builds a local Album for the camera bucket. Its name is the last path segment, "Camera", and
     * its ID is the hashed bucket ID.
     */
    fun getCameraAlbum() = Album().apply {
        from = Source.Local
        name = File(CAMERA_IMAGE_BUCKET_NAME).name
        id = CAMERA_IMAGE_BUCKET_ID
    }

    fun getCameraAlbumId() = CAMERA_IMAGE_BUCKET_ID

    /**
     * Runs a blocking query on the calling thread and counts every image matching the same
     * camera-bucket selection, with no limit. It returns 0 without permission or when
     * NewPhotoABHelper.needGetNewPhoto is false. Only _ID is projected because only the row count
     * is used.
     */
    fun getNewPhotoCountSync(): Int {
        // permission not granted
        if (!PermissionUtils.hasAllPermissions(
                        AppState.getApplication(),
                        SelectPhotoFragment.PHOTO_PERMISSION
                )
        ) return 0
        var count = 0
        Logger.i(TAG, "getNewPhotoCountSync ${System.currentTimeMillis() / 1000}")
        if (!NewPhotoABHelper.needGetNewPhoto()) return count
        lastOrderTime = NewPhotoABHelper.getLastOrderTime()
        val localOrderTime = getPhotoRemindLocalOrderTime()
        Logger.i(TAG, "lastOrderTime $lastOrderTime  localOrderTime $localOrderTime")
        // Keeps the later of the two times: a helper time of 1700 and a local time of 1800 leave
        // 1800.
        lastOrderTime = max(lastOrderTime, localOrderTime)

        val selection = getSelection()
        val selectionArgs = getArgs()
        val sortOrder: String = MediaStore.Images.ImageColumns._ID + " DESC"
        val projection = arrayOf(
                MediaStore.Images.ImageColumns._ID
        )

        val cursor: Cursor? = AppState.getApplication().contentResolver
                .query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        sortOrder
                )
        // The cursor is closed right after its count is read. A null cursor leaves count at 0.
        cursor?.let {
            count = it.count
            Logger.i(
                    TAG,
                    "getNewPhotoCountSync  count = $count  ${System.currentTimeMillis() / 1000}"
            )
            it.close()
        }
        return count
    }

    /**
     * Returns 0 when nothing has been stored, so the max in getNewPhotoCountSync falls back to the
     * helper's time.
     */
    fun getPhotoRemindLocalOrderTime(): Long {
        return AppPreferences.instance().storage
                .getLong(PHOTO_REMINDER_LOCAL_ORDER_TIME, 0L)
    }

    /**
     * Uses a plain query with no limit and caps the result inside the loop instead. With freeNum 3
     * and 10 rows, three photos are added, and the fourth is built and then dropped when the loop
     * breaks. A freeNum of 0 or less gives an empty list. Exceptions while reading rows are
     * printed and the cursor is closed in finally, but an exception from the query call itself
     * reaches the caller.
     */
    fun getRecentPhotos(context: Context): MutableList<Photo> {
        Logger.i(TAG, "getRecentPhotos thread: ${Thread.currentThread().name}")
        val photoList = mutableListOf<Photo>()
        // permission not granted
        if (!PermissionUtils.hasAllPermissions(
                        AppState.getApplication(),
                        SelectPhotoFragment.PHOTO_PERMISSION
                )
        ) return photoList
        val projections = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            arrayOf(
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.DATE_ADDED,
                    MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.WIDTH,
                    MediaStore.Images.ImageColumns.HEIGHT,
                    MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.Images.ImageColumns.ORIENTATION
            )
        else
            arrayOf(
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.DATE_ADDED,
                    MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.WIDTH,
                    MediaStore.Images.ImageColumns.HEIGHT,
                    MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.Images.ImageColumns.ORIENTATION,
                    "0=0"
            )
        val selection = getSelection()
        val selectionArgs = getArgs()
        val sortOrder: String = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC"
        val freeNum = NewPhotoABHelper.getFreeNum()
        val cursor = context.contentResolver
                .query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projections,
                        selection,
                        selectionArgs,
                        sortOrder
                )
        cursor?.let {
            try {
                val idColumn = it.getColumnIndex(MediaStore.Images.ImageColumns._ID)
                val nameColumn = it.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME)
                val modifyColumn = it.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                val addOrderByColumn =
                        it.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)
                val modifyDateColumn =
                        it.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED)
                val dateTakenColumn =
                        it.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN)
                val sizeColumn =
                        it.getColumnIndex(MediaStore.Images.ImageColumns.SIZE)

                val widthColumn =
                        it.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH)
                val heightColumn =
                        it.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT)
                val orientationColumn =
                        it.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)

                while (it.moveToNext()) {
                    val photo = Photo().apply {
                        LocalGalleryProvider.setPhoto(
                                it,
                                idColumn,
                                nameColumn,
                                modifyColumn,
                                addOrderByColumn,
                                modifyDateColumn,
                                dateTakenColumn,
                                sizeColumn,
                                widthColumn,
                                heightColumn,
                                orientationColumn,
                                this
                        )
                    }
                    // The check comes before the add, so the list never grows past freeNum.
                    if (photoList.size >= freeNum) break
                    photoList.add(photo)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                it.close()
            }
        }
        return photoList
    }

    fun hasClickedBanner(): Boolean {
        return AppPreferences.instance()
                .getBoolean(HAS_CLICKED_BANNER, false)
    }

    /**
     * Runs checkLastClickTime first, so a close older than a month is cleared before the flag is
     * read. Calling this can therefore change preferences.
     */
    fun hasClickedBannerClose(): Boolean {
        checkLastClickTime()
        return AppPreferences.instance()
                .getBoolean(HAS_CLICKED_BANNER_CLOSE, false)
    }

    /**
     * A linear scan that is true when any stored entry equals photo.id.
     */
    fun isNewPhoto(photo: Photo): Boolean {
        return newPhotoPathList.any { it == photo.id }
    }

    /**
     * && binds tighter than ||, so the last term means a size of 0, or neither the button clicked
     * nor the select size reached. With selectPhotoSize 2 and hasClickedBannerButton true, this is
     * false. With selectPhotoSize 0, it is true whatever those two flags are, provided
     * showRecentPhoto holds and no close is recorded.
     */
    fun needShowBanner(params: SelectPhotoParams?): Boolean {
        return showRecentPhoto(params) &&
                !hasClickedBannerClose() &&
                (selectPhotoSize == 0 || !hasClickedBannerButton && !hasGotToSelectSize)
    }

    /**
     * The reminder stays eligible until setPhotoRemindHadShow(true) is stored.
     */
    fun needShowPO(params: SelectPhotoParams?): Boolean {
        return showRecentPhoto(params) &&
                !photoRemindHadShown()
    }

    fun photoRemindHadShown(): Boolean {
        return AppPreferences.instance()
                .getBoolean(PHOTO_REMINDER_HAD_SHOW, false)
    }

    /**
     * Zeroes the in-memory and stored order times and clears the click, close and reminder flags,
     * then resets NewPhotoABHelper. selectPhotoSize, newPhotoPathList and the stored close day are
     * left as they are.
     */
    fun reset() {
        lastOrderTime = 0L
        setPhotoRemindLocalOrderTime(0L)
        resetBanner()
        setPhotoRemindHadShow(false)
        clearClickedBannerFlag()
        NewPhotoABHelper.reset()
    }

    fun resetBanner() {
        setHasClickedBanner(false)
        hasGotToSelectSize = false
        hasClickedBannerButton = false
    }

    fun setHasClickedBanner(hasClicked: Boolean) {
        AppPreferences.instance()
                .putBoolean(HAS_CLICKED_BANNER, hasClicked)
    }

    /**
     * Records today's date on every call, even when passing false, so the one-month window that
     * checkLastClickTime measures starts again.
     */
    fun setHasClickedBannerClose(hasClicked: Boolean) {
        saveClickTime()
        AppPreferences.instance()
                .putBoolean(HAS_CLICKED_BANNER_CLOSE, hasClicked)
    }

    fun setPhotoRemindHadShow(show: Boolean) {
        AppPreferences.instance()
                .putBoolean(PHOTO_REMINDER_HAD_SHOW, show)
    }

    /**
     * reset stores 0 here, so the local time never exceeds a non-negative helper time in
     * getNewPhotoCountSync.
     */
    fun setPhotoRemindLocalOrderTime(orderTimeStamp: Long) {
        AppPreferences.instance()
                .putLong(orderTimeStamp, PHOTO_REMINDER_LOCAL_ORDER_TIME)
    }

    /**
     * True only after a banner click has been stored and at least one photo has been selected.
     */
    fun showHasSelectBanner(): Boolean {
        return hasClickedBanner() && selectPhotoSize > 0
    }

    /**
     * All three conditions must hold: the helper allows it, params is non-null with
     * enableRecentPhoto true, and every photo permission is granted. Null params gives false.
     * needShowBanner and needShowPO both start from this check.
     */
    fun showRecentPhoto(params: SelectPhotoParams?): Boolean {
        return NewPhotoABHelper.needGetNewPhoto() &&
                params?.enableRecentPhoto == true &&
                PermissionUtils.hasAllPermissions(
                        AppState.getApplication(),
                        SelectPhotoFragment.PHOTO_PERMISSION
                )
    }
}

/*
 * Crops black bars from local photos that look like screenshots and points the Photo at the
 * cropped copy. doRemovePhotoBlackBar first filters with isPhotoNeedRemoveBlackBar and the
 * in-memory no-bar flag. It then reuses a crop from BlackBarCache's disk cache if one exists.
 * Otherwise it decodes the original, crops it and stores the result there. On success it changes
 * the Photo in place: the old path goes to blackBarOriginPath, the path names the cached file,
 * sizes are refreshed, and orientation is reset to 0 with tag_orientation -1.
 */
@file:JvmName("BlackBarRemover")

package app.blackbar

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import app.bitmapcrop.BitmapCropUtil
import app.context.AppController
import app.display.ScreenUtils
import com.bumptech.glide.signature.ObjectKey
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import java.util.Locale

fun doRemovePhotoBlackBar(photo: Photo) {
    if (!isPhotoNeedRemoveBlackBar(photo)) return
    // Skips the full decode for photos already known to have nothing to crop.
    if (BlackBarCache.isNoBlackBarCached(photo)) return
    val start = System.currentTimeMillis()
    try {
        var cropBitmap:Bitmap
        val cache = BlackBarCache.diskCache
        // Same key as the memory cache, so a photo edited since the last crop misses here too.
        val targetFile = cache.get(ObjectKey(photo.path + photo.lastmodified))

        // A hit means an earlier call stored a crop for this photo, so nothing is decoded in full.
        if (targetFile != null && targetFile.exists()) {
                photo.blackBarOriginPath = photo.path
                photo.path = targetFile.absolutePath
                photo.blackBarFlag = true
                val options = BitmapFactory.Options()
                // Only the header is read: the call returns no bitmap and fills outWidth and
                // outHeight.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(targetFile.absolutePath, options)
                // If the header can't be read, the path still switches but the size fields keep
                // their old values.
                if (options.outHeight > 0 && options.outWidth > 0) {
                    photo.height = options.outHeight
                    photo.width = options.outWidth
                    photo.size = targetFile.length().toString()
                    photo.orientation = 0
                    photo.tag_orientation = -1
                }

            BitmapCropUtil.logTime("loadTemp--", start)
        } else {
            val context = AppController.getInstance().appContext
            // photo.path is treated as a URI string and opened through the content resolver.
            val inputStream = context.contentResolver.openInputStream(Uri.parse(photo.path))
            val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
            BitmapCropUtil.logTime("loadFile--", start, bitmap)
            cropBitmap = BitmapCropUtil.cropBitmap(bitmap, photo.orientation)
            // Reference equality shows that cropBitmap found nothing to crop, so the photo is
            // flagged bar-free in memory and left unchanged.
            if (cropBitmap === bitmap) {
                BlackBarCache.cacheNoBlackBarForPhoto(photo)
                BitmapCropUtil.logTime("notFound---", start, bitmap)
                return
            } else {
                val saveBitmapKeep =System.currentTimeMillis()
                cache.put(ObjectKey(photo.path + photo.lastmodified), BitmapFileWriter(cropBitmap))
                // Reads back what the writer stored. If BitmapFileWriter reported failure there is
                // no entry, so the Photo is not touched.
                val savedFile = cache.get(ObjectKey(photo.path + photo.lastmodified))
                if(null != savedFile){

                    photo.blackBarOriginPath = photo.path
                    photo.path = savedFile.absolutePath
                    // Unlike the cache-hit branch, the low-res and thumbnail paths also point at
                    // the crop here.
                    photo.lowResPath = savedFile.absolutePath
                    photo.thumbPath = savedFile.absolutePath
                    photo.blackBarFlag = true
                    photo.height = cropBitmap.height
                    photo.width = cropBitmap.width
                    photo.size = savedFile.length().toString()
                    photo.orientation = 0
                    photo.tag_orientation = -1
                }

                BitmapCropUtil.logTime("saveToTemp",saveBitmapKeep,cropBitmap)
                BitmapCropUtil.logTime("complete--", start, bitmap)
            }
        }

    } catch (e : Exception){
        e.printStackTrace()
    }
}

/**
 * Only local JPEG or PNG photos not yet processed qualify. Among those, a name containing
 * "screenshot" in any letter case, or a size equal to the screen size, makes the photo a
 * candidate.
 */
fun isPhotoNeedRemoveBlackBar(photo: Photo): Boolean {
    val canRemove: Boolean
    canRemove = if (photo.from === Source.Local && !photo.blackBarFlag && (photo.isPNG || TextUtils.equals(photo.mimeType, "image/jpeg") || TextUtils.equals(photo.mimeType, "image/jpg") || TextUtils.equals(photo.mimeType, "image/png"))) {
        // A null name counts as not a screenshot, leaving only the size test.
        val isScreenShot = photo.name?.let {
            Locale.getDefault().let { locale ->
                it.lowercase(locale)
            }
        }?.contains("screenshot")?: false

        isScreenShot ||
        ScreenUtils.getScreenSize(AppController.getInstance().appContext).let {
            // The match is exact and orientation-bound: a 1080x2400 screen matches a 1080x2400
            // photo but not a 2400x1080 one.
            it.height == photo.height && it.width == photo.width
        }
    } else false
    return canRemove
}

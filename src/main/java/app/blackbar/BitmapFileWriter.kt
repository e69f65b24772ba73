/*
 * Wraps a bitmap as a Glide disk cache writer that reports success when saving to the given file
 * returns non-null.
 */
package app.blackbar

import android.graphics.Bitmap
import app.colors.BitmapUtils
import com.bumptech.glide.load.engine.cache.DiskCache
import java.io.File

class BitmapFileWriter(private val bitmap: Bitmap) : DiskCache.Writer {
    override fun write(file: File): Boolean {
        return BitmapUtils.saveBitmapToStorage(bitmap, file) != null
    }
}

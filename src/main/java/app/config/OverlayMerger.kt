/*
 * Combines a mailer cover with an overlay image resized to a given box, keeping the cover's size;
 * also holds attribute id arrays.
 */
package app.config

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size
import app.colors.BitmapUtils
import com.zalrolix.fpuk.R

object OverlayMerger {
    val NAV_ACTION_ATTRS = intArrayOf(android.R.attr.name, R.attr.action, R.attr.data, R.attr.dataPattern, R.attr.targetPackage)

    val NAV_GRAPH_ATTRS = intArrayOf(R.attr.navGraph)

    val GRAPH_ATTRS = intArrayOf(R.attr.graph)
    

    fun mergeCover(mailerCoverBitmap: Bitmap, mailerCoverOverlayBitmap: Bitmap, mailerCoverOverlayInfo: MailerCoverOverlayInfo): Bitmap {
        // For example, left 10, top 20, right 110, bottom 70 scales the overlay to 100x50 and
        // places it at offset (10,20), while the cover sits at (0,0).
        return BitmapUtils.mergeBitmaps(
            arrayOf(
                BitmapUtils.scaleTo(mailerCoverOverlayBitmap, Size(mailerCoverOverlayInfo.right - mailerCoverOverlayInfo.left, mailerCoverOverlayInfo.bottom - mailerCoverOverlayInfo.top)), mailerCoverBitmap
            ),
            arrayOf(Rect(mailerCoverOverlayInfo.left, mailerCoverOverlayInfo.top, 0, 0), Rect(0, 0, 0, 0)),
            Size(mailerCoverBitmap.width, mailerCoverBitmap.height)
        )
    }
}

/*
 * Sizes gallery cells from the activity window: the window width is measured once at construction,
 * divided by the column-count resource, and reused for both sides, which gives square cells.
 */
package app.gallery.adapter2

import android.app.Activity
import androidx.window.layout.WindowMetricsCalculator
import app.activity.tracker.GalleryManager
import com.zalrolix.fpuk.R

internal class ActivitySizeConfig(activity: Activity): SizeConfig() {
    private val windowWidth = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity).bounds.width()

    override val width: Int
        get() = columnWidth
    override val columnWidth: Int
        get() = windowWidth / GalleryManager.context.resources.getInteger(R.integer.g_photo_column_count)
}

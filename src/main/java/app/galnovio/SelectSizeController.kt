package app.galnovio

import android.util.Size
import app.ui.LogStringHelpers

/**
 * Sizes used when the series lists lay out their banners.
 */
object SelectSizeController {

    /**
     * The size a list banner image is fitted to, by device type (as BannerUrlObserver picks it):
     * 1536x547 for type 0, 1440x933 for type 2, 750x400 otherwise.
     */
    @JvmStatic
    fun imageBannerSize(): Size {
        return when (LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> Size(1536, 547)
            2 -> Size(1440, 933)
            else -> Size(750, 400)
        }
    }
}

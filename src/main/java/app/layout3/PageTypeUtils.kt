@file:JvmName("PageTypeUtils")

package app.layout3

import android.graphics.RectF
import app.template.TextSlot

/**
 * Get page style/type for a given pageId.
 * Reads the "page_style" config of the page's "welcome" screen.
 *
 * @param pageId Page ID to determine type for
 * @return Page style/type string, or null if not determined
 */
fun getPageType(pageId: String?): String? {
    // A null id, or any missing level below, yields null rather than a default style.
    if (pageId == null) return null

    val cfgMgr = TemplateConfigManager.getInstance()
    // Look up page cell's "welcome" screen config for page_style
    val cells = cfgMgr.uiCellsByPage[pageId]
    if (cells != null) {
        val welcomeCell = cells["welcome"]
        if (welcomeCell != null) {
            val configs = welcomeCell.configs
            if (configs != null) {
                val pageStyle = configs["page_style"]
                if (pageStyle != null) {
                    // Only the type of the page_style entry is returned. The rest of that config
                    // is ignored.
                    return pageStyle.type
                }
            }
        }
    }
    return null
}

/**
 * Check whether a caption text slot's bounding rect intersects any photo slot.
 */
fun intersectPhotoSlots(captionSlot: TextSlot, photoSlots: ArrayList<PhotoSlot>): Boolean {
    val cx = captionSlot.x
    val cy = captionSlot.y
    // Both rects are built from x, y, w and h, so caption and photos must share one coordinate
    // space.
    val captionRect = RectF(cx, cy, cx + captionSlot.width, cy + captionSlot.height)
    for (photo in photoSlots) {
        val px = photo.x
        val py = photo.y
        val photoRect = RectF(px, py, px + photo.w, py + photo.h)
        // RectF.intersects needs a real overlap. A caption at (0,0,10,10) and a photo starting at
        // x = 10 only touch and do not count.
        if (RectF.intersects(captionRect, photoRect)) {
            return true
        }
    }
    // An empty photo list always gives false.
    return false
}

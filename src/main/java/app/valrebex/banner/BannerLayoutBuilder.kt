/*
 * Turns a JSON layout of photo slots into views inside a given group. It reads each slot's
 * rectangle and corner margins in design units and scales them by screen width over design width.
 * It then hands photos from the current book's cart to the slots and adds one DistortFrameLayout
 * per slot, each holding a center-cropped ImageView. config holds a layout that other classes pass
 * into addImages; addImages itself reads only its argument.
 */
package app.valrebex.banner

import android.content.Context
import android.graphics.RectF
import android.util.Size
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.display.ScreenUtils
import app.imageloading2.ImageLoader
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.views.quadavik.DistortFrameLayout
import org.json.JSONObject

object BannerLayoutBuilder {

    var config: JSONObject? = null

    // Adds one distorted photo view per entry of "slots", scaled to the screen width
    fun addImages(context: Context, group: ViewGroup, jsonData: JSONObject) {
        // Slot coordinates are in this design size. Only width is used below, so a missing height
        // has no effect, and optInt yields 0 for a missing width.
        val size = Size(jsonData.optInt("width"), jsonData.optInt("height"))
        val screenWidth = ScreenUtils.getScreenWidth(context)
        val slotList = mutableListOf<ValreBexBannerInfo>()
        val slots = jsonData.optJSONArray("slots")
        // A missing or non-array "slots" entry gives zero slots, so nothing is added to the group.
        val slotSize = if(slots != null) slots.length() else 0
        for (index in 0 until slotSize) {
            val slot = slots!!.optJSONObject(index)
            slotList.add(
                ValreBexBannerInfo(
                    left = slot.optInt("left"),
                    top = slot.optInt("top"),
                    right = slot.optInt("right"),
                    bottom = slot.optInt("bottom"),
                    margins = slot.optIntList("margins")
                )
            )
        }
        slotList.forEach {
            // One ratio serves both axes, which keeps slot shapes. Example: a 1080 screen and a
            // design width of 720 give 1.5, so left 100 and right 400 become 150 and 600; toInt
            // truncates fractions.
            val ratio = screenWidth.toFloat() / size.width
            it.left = (it.left * ratio).toInt()
            it.top = (it.top * ratio).toInt()
            it.right = (it.right * ratio).toInt()
            it.bottom = (it.bottom * ratio).toInt()

            it.margins = it.margins.map { margin -> (margin * ratio).toInt() }
        }

        val allPhotoItems = BookManager.instance.currentBook!!.cartItems
        // A square photo, whose width equals its height, falls into otherPhotos, not
        // landscapePhotos.
        val landscapePhotos = allPhotoItems.filter { item -> item.imageWidth > item.imageHeight }
        val otherPhotos = allPhotoItems.filter { item -> item.imageWidth <= item.imageHeight }
        var landscapeCount = 0
        var otherCount = 0
        // Wide slots prefer landscape photos, the others prefer the rest; the last photo of a list is reused once it runs out
        slotList.forEach {
            when {
                // A slot wider than it is tall counts as wide, and a square slot takes the else
                // branch. Example with two landscape photos, one other photo, and slots wide,
                // wide, wide, tall: the slots get landscape 0, landscape 1, landscape 1 again,
                // then other 0. With both lists empty, url stays empty.
                it.right - it.left > it.bottom - it.top -> {
                    if(landscapeCount < landscapePhotos.size) {
                        it.url = landscapePhotos[landscapeCount].preview
                        if(landscapeCount < landscapePhotos.size - 1) {
                            landscapeCount++
                        }
                    } else if(otherCount < otherPhotos.size){
                        it.url = otherPhotos[otherCount].preview
                        if(otherCount < otherPhotos.size - 1) {
                            otherCount++
                        }
                    }
                }
                else -> {
                    if(otherCount < otherPhotos.size) {
                        it.url = otherPhotos[otherCount].preview
                        if(otherCount < otherPhotos.size - 1) {
                            otherCount++
                        }
                    } else if(landscapeCount < landscapePhotos.size) {
                        it.url = landscapePhotos[landscapeCount].preview
                        if(landscapeCount < landscapePhotos.size - 1) {
                            landscapeCount++
                        }
                    }
                }
            }

        }
        slotList.forEach {
            val slotView = DistortFrameLayout(context)
            // The scaled margins become the frame's corners, and bounds is the slot's scaled box
            // moved to the origin; both are in screen pixels.
            val matr = it.margins.map { margin -> margin.toFloat() }.toFloatArray()
            val srcSize = RectF(0f, 0f, (it.right - it.left).toFloat(), (it.bottom - it.top).toFloat())
            slotView.corners = matr
            slotView.bounds = srcSize
            val image = ImageView(context)
            ImageLoader.instance.displayImage(image, it.url)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            slotView.addView(
                image,
                FrameLayout.LayoutParams(it.right - it.left, it.bottom - it.top)
            )

            val slotParams = FrameLayout.LayoutParams(it.right - it.left, it.bottom - it.top)
            // Position comes only from the left and top margins, applied from the group's top-left
            // when no gravity is set; right and bottom set only the size.
            slotParams.leftMargin = it.left
            slotParams.topMargin = it.top
            group.addView(
                slotView,
                slotParams
            )
        }   // for
    }
}

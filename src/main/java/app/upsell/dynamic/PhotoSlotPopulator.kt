/*
 * When the mask dialog fires its action and the activity is still alive, builds a preview inside
 * the dialog from the banner JSON. Photo slots are read into an ordered map. Each slot becomes an
 * ImageTouchView whose size and margins are fractions of the dialog's content layout, and
 * PhotoLoadCallback applies the loaded photo to it. A tinted PNG overlay and a quantity picker are
 * added to the content layout when the JSON asks for them. The content layout must already be
 * measured, because its width and height set every size here.
 */
package app.upsell.dynamic

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil
import com.zalrolix.calendar.workflow.pages.designphotobook.CalQuantityPickerView
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.views.ImageTouchView
import com.zalrolix.views.PhotoMaskDialog
import java.util.LinkedHashMap
import kotlin.math.ceil
import kotlin.math.floor
import app.imageloading2.ImageLoader
import app.imageloading2.ImageSize
import app.layout3.ScreenConfig
import app.layout3.PhotoSlot
import app.colors.ColorUtils
import app.garlevel.clicks.UpsellListener

class PhotoSlotPopulator(val activity: MDUpsellTemplateActivity, val dynamicItem: DynamicItem, val pageData: ScreenConfig.BannerConfig?, val addAnotherDialog: PhotoMaskDialog, val hasColor: Boolean) : PhotoMaskDialog.OnActionListener {
    override fun onAction() {
        // Views built for a finishing or destroyed activity would never be shown, so the whole
        // pass is skipped.
        if (!activity.isFinishing && !activity.isDestroyed) {
            val json = pageData?.json
            val photoSlots = json?.optJSONObject("photoslots")
            // LinkedHashMap keeps the order in which UpsellListener inserts slots. Views are added
            // in that order, and later children of the FrameLayout draw above earlier ones.
            val slots = LinkedHashMap<String, PhotoSlot>()
            JsonUtil.iteratorJSON(photoSlots, UpsellListener(slots, 10))

            // If the content layout has not been measured yet, these are 0 and every slot view
            // ends up with zero size.
            val parentWidth = addAnotherDialog.contentLayout.width
            val parentHeight = addAnotherDialog.contentLayout.height
            val parentWidthF = parentWidth.toFloat()
            val parentHeightF = parentHeight.toFloat()
            // photoLayout takes the content layout's exact size, so slot fractions map to the same
            // pixels in both layouts.
            addAnotherDialog.photoLayout.layoutParams.width = parentWidth
            addAnotherDialog.photoLayout.layoutParams.height = parentHeight
            addAnotherDialog.photoLayout.visibility = View.VISIBLE
            addAnotherDialog.loadingView.visibility = View.GONE
            addAnotherDialog.photoLayout.setBackgroundColor(Color.WHITE)
            addAnotherDialog.backgroundView.setBackgroundColor(Color.TRANSPARENT)

            // The overlay needs both the color_png key and the hasColor flag. Its tint comes from
            // pngSlotColor, with Color.WHITE passed as the default.
            val hasPng = json?.has("color_png") == true
            if (hasPng && hasColor) {
                val png = json?.optString("color_png")
                val color = ColorUtils.colorWithHexString(dynamicItem.pngSlotColor, Color.WHITE)
                val groups = addAnotherDialog.contentLayout
                val iv = ImageView(activity)
                iv.imageTintList = ColorStateList.valueOf(color)
                ImageLoader.getInstance().displayImage(iv, png)
                // -1 is MATCH_PARENT, so the overlay covers the whole content layout rather than
                // photoLayout.
                groups.addView(iv, FrameLayout.LayoutParams(-1, -1))
            }

            for (slotId in slots.keys) {
                val slot = slots[slotId]
                val cartItem = dynamicItem.findCartItemForSlot(slotId)
                val galnoVio = dynamicItem.findPhotoBySlot(slotId)
                // A slot without its cart item or photo stops the whole layout pass
                if (cartItem == null || galnoVio == null) {
                    // Returning leaves onAction entirely. Slot views already added stay, and the
                    // quantity picker below is not added.
                    return
                }
                // Size is the slot fraction times the parent, rounded up. For example, w 0.5 on
                // 1081 px gives 540.5, which becomes 541. A null slot or field gives 0.
                val parentViewWidth = ceil(slot?.w?.times(parentWidthF) ?: 0f).toInt()
                val parentViewHeight = ceil(slot?.h?.times(parentHeightF) ?: 0f).toInt()

                val groups = addAnotherDialog.photoLayout
                val photoView = ImageTouchView(activity, null)
                // The preview is decoded at 500x500. The callback gets the slot's pixel size
                // separately for placing the photo.
                ImageLoader.getInstance().displayImageFull(photoView, null, PhotoLoadCallback(parentViewWidth, parentViewHeight, cartItem, galnoVio, photoView), ImageSize(500, 500), cartItem.preview)
                val layoutParams = FrameLayout.LayoutParams(parentViewWidth, parentViewHeight)
                // Margins round down while sizes round up. For example, x 0.25 of 1081 px gives
                // 270.25, which becomes 270, so neighbouring slots overlap by a pixel rather than
                // leaving gaps.
                layoutParams.leftMargin = floor((slot?.x?.times(parentWidthF) ?: 0f)).toInt()
                layoutParams.topMargin = floor((slot?.y?.times(parentHeightF) ?: 0f)).toInt()
                groups.addView(photoView, layoutParams)
            }

            val hasQtyPicker = json?.has("qty_picker") == true
            if (hasQtyPicker) {
                val qtyPicker = json?.optJSONObject("qty_picker")!!
                val valuePicker = CalQuantityPickerView(activity)
                // The picker is limited to 1..99 and starts at 1. The tag identifies it among the
                // content layout's children.
                valuePicker.minValue = 1
                valuePicker.maxValue = 99
                valuePicker.value = 1
                valuePicker.tag = "qty_picker"

                val contentWidth = addAnotherDialog.contentLayout.width
                val contentHeight = addAnotherDialog.contentLayout.height
                val slot = PhotoSlot("qty_picker", qtyPicker)
                val widthF = contentWidth.toFloat()
                val heightF = contentHeight.toFloat()

                val groups = addAnotherDialog.contentLayout
                // Unlike photo slots, the picker truncates both size and margins. For example, w
                // 0.3 of 1000 px gives 300.
                val layoutParams = FrameLayout.LayoutParams((widthF * slot.w).toInt(), (heightF * slot.h).toInt())
                layoutParams.leftMargin = (widthF * slot.x).toInt()
                layoutParams.topMargin = (heightF * slot.y).toInt()
                groups.addView(valuePicker, layoutParams)
            }
        }
    }
}

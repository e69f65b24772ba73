/*
 * Implements three callback interfaces in one class, whose four untyped fields are cast by each
 * callback to the objects it needs. onResult2 handles the dialog result. On confirm it ticks the
 * long-title checkbox, rebinds the section's view and rebuilds the item's upsells from a JSON
 * array held in a shared Ref. It dismisses the dialog on either answer. onEntry turns one JSON
 * entry into a candidate option with a thumbnail URL and appends it to a list supplied by the
 * caller. onImageResult branches on kind: 0 shows and caches a T-shirt image, and any other value
 * sets a mask and applies a photo to a PCU photo view.
 */
package app.garlevel.clicks

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import app.display.FileUtils2
import app.layout3.PageLayout
import app.layout3.PngSlot
import app.upsell.dynamic.DynamicColorOrCheckboxSection
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.screens.garlevel.upsell.product.TShirtFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicUpsell
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.LongTitleCheckBoxView
import com.zalrolix.views.PhotoMaskDialog
import com.zalrolix.views.quadavik.PCUPhotoView
import org.json.JSONArray
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * Callbacks holding four captured values:
 * - image loading for the T-shirt screen and for PCU photo masks
 * - building template candidate options from JSON entries
 * - confirming the long title checkbox of a dynamic upsell item
 */
class UpsellDataListener(kind: Int, target: Any?, owner: Any?, extra: Any?, payload: Any?) : MDResourceHelper.ImageLoadCallback,
    PhotoMaskDialog.OnResultListener, JsonUtil.JsonEntryListener {

    /**
     * Only onImageResult reads this: 0 picks the T-shirt branch and any other value picks the PCU
     * photo branch.
     */
    val kind: Int
    /**
     * These slots are untyped, and each callback casts them to different types. A listener built
     * for one callback throws ClassCastException if another callback is invoked on it.
     */
    val target: Any?
    val owner: Any?
    val extra: Any?
    val payload: Any?

    init {
        this.kind = kind
        this.target = target
        this.owner = owner
        this.extra = extra
        this.payload = payload
    }

    override fun onResult2(confirmed: Boolean) {
        // The casts expect a checkbox param, its section, the dynamic item and a Ref holding a
        // JSONArray of sku entries, in that order.
        val checkBoxParam = target as LongTitleCheckBoxView.CheckBoxParam
        val section = owner as DynamicColorOrCheckboxSection
        val item = extra as DynamicItem
        val externalRef = payload as Ref.ObjectRef<*>
        if (confirmed) {
            checkBoxParam.checked = true
            val checkBoxView = section.getLongTitleCheckBoxView()
            checkBoxView.getContext()
            checkBoxView.bind(checkBoxParam)
            // The upsells are replaced, not merged: existing ones are dropped and one
            // DynamicUpsell with quantity 1 is added per array element. For example, an array of 3
            // objects gives indexes 0..2 and so 3 upsells.
            item.upsells.clear()
            var lastVal: Int? = null
            // The Ref is read when the dialog is confirmed, not when the listener was built, so it
            // sees whatever array was stored there by then.
            val refValue = externalRef.element as JSONArray?
            if (refValue != null) {
                lastVal = refValue.length() - 1
            }
            for (i in 0..lastVal!!) {
                val upsell = DynamicUpsell()
                val json = externalRef.element as JSONArray
                val skuJson = json.optJSONObject(i)
                // optJSONObject returns null for a non-object element, which leaves skuKey null.
                upsell.skuKey = if (skuJson != null) skuJson.optString("sku_key") else null
                upsell.quantity = 1
                item.upsells.add(upsell)
            }
            // The dialog is held in the param's style field and is dismissed on both confirm and
            // cancel.
            val dialog = checkBoxParam.style
            if (dialog != null) {
                dialog.dismiss()
            }
        } else {
            val dialog = checkBoxParam.style
            if (dialog != null) {
                dialog.dismiss()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onEntry(key: String?, json: JSONObject) {
        // The casts expect target to be the URL prefix, owner the page layout, extra the JSON
        // carrying "ver" and payload the list to append to.
        val prefix = target as String?
        val pageLayout = owner as PageLayout
        val urlJson = extra as JSONObject
        val candidateOptions = payload as ArrayList<PngSlot.CandidateOption>
        val candidateOption = PngSlot.CandidateOption()
        candidateOption.key = key
        // For example, prefix "p", productId 7, ver "2" and png "a.png" give
        // "p/utd/7/2/thumb_a.png". A null prefix is formatted as "null".
        candidateOption.url = String.format("%s/utd/%s/%s/thumb_%s", prefix, pageLayout.productId, urlJson.optString("ver"), json.optString("png"))
        candidateOption.name = json.optString("name")
        // is_default is read through JsonUtil with a false default, while is_color_picker uses
        // plain optBoolean, which also yields false when the key is absent.
        candidateOption.isDefault = JsonUtil.optBoolean(json, "is_default", false)
        candidateOption.textColor = json.optString("text_color")
        candidateOption.index = json.optInt("index")
        candidateOption.type = json.optString("type")
        candidateOption.image = json.optString("image")
        candidateOption.isColorPicker = json.optBoolean("is_color_picker")
        candidateOptions.add(candidateOption)
    }

    override fun onImageResult(path: String, imageView: View?, bitmap: Bitmap?) {
        when (kind) {
            0 -> {
                // TShirtFragment
                val fragment = target as TShirtFragment
                val imageViewOwner = owner as ImageView
                val layoutContainer = extra as ViewGroup?
                val progressBar = payload as ProgressBar?
                if (path == imageViewOwner.getTag() || FileUtils2.isLocalPath(path)) {
                    if (bitmap != null) {
                        // The container is shown, the progress bar hidden and the cache filled
                        // only for a non-null bitmap.
                        layoutContainer!!.setVisibility(View.VISIBLE)
                        progressBar!!.setVisibility(View.GONE)
                        val cache = fragment.bitmapCache
                        if (cache != null) {
                            cache.put(path, bitmap)
                        }
                    }
                    // This runs even when the bitmap is null, so a failed load clears the image.
                    imageViewOwner.setImageBitmap(bitmap)
                }
            }
            else -> {
                // Mask loaded for a PCU photo view
                val photoView = target as PCUPhotoView
                // owner is the photo path, extra the photo bitmap and payload an optional
                // listener, and all three are passed on to applyLoadedImage.
                val photoPath = owner as String?
                val photoBitmap = extra as Bitmap?
                val loadListener = payload as PCUPhotoView.PhotoLoadListener?
                photoView.touchView.setMaskBitmap(bitmap)
                PCUPhotoView.applyLoadedImage(photoView, photoPath, photoBitmap, loadListener)
                // postInvalidate asks for a redraw from any thread once the mask and photo are
                // set.
                photoView.touchView.postInvalidate()
            }
        }
    }
}

package app.callback

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ProgressBar

import app.template.MaskRect
import app.template.TextSlot
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil
import com.zalrolix.common.MDResourceHelper

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import org.json.JSONObject

/**
 * Serves several callback interfaces at once; [kind] selects which code path a call takes
 * and how the captured [first] and [second] values are read.
 */
class MultiCallback(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) :
    ObservableOnSubscribe<Boolean>, MDResourceHelper.ImageLoadCallback, JsonUtil.JsonEntryListener {

    /**
     * Emits on every layout pass of the [first] view whether the soft keyboard takes part of the
     * window, until the subscription is cancelled.
     */
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val view = first as View
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val visibleFrame = Rect()
            view.getWindowVisibleDisplayFrame(visibleFrame)
            val rootHeight = view.rootView.height
            // More than a quarter of the window hidden counts as the keyboard being shown.
            emitter.onNext(rootHeight - visibleFrame.height() > rootHeight / 4)
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        // Cancelling the subscription detaches the listener from the view tree observer.
        emitter.setCancellable { view.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener) }
    }

    override fun onImageResult(url: String?, view: View?, successBitmap: Bitmap?) {
        val sizeBox: ViewGroup = first as ViewGroup
        val loading: ProgressBar = second as ProgressBar
        // A null bitmap leaves the progress bar showing and the box hidden.
        if (successBitmap != null) {
            sizeBox.visibility = View.VISIBLE
            loading.visibility = View.GONE
        }
    }

    override fun onEntry(key: String, jsonObject: JSONObject) {
        @Suppress("UNCHECKED_CAST")
        val slots: ArrayList<TextSlot> = second as ArrayList<TextSlot>
        // Missing geometry defaults to x=0, y=0, w=1 and h=1.
        val slot = TextSlot()
        slot.x = jsonObject.optDouble("x", 0.0).toFloat()
        slot.y = jsonObject.optDouble("y", 0.0).toFloat()
        slot.width = jsonObject.optDouble("w", 1.0).toFloat()
        slot.height = jsonObject.optDouble("h", 1.0).toFloat()
        slot.name = key
        slot.sampleText = jsonObject.optString("sample_str")
        slot.face = jsonObject.optString("face")
        slot.faceUrl = jsonObject.optString("face_url")
        slot.rotate = jsonObject.optDouble("rotate", 0.0).toFloat()
        slot.mirrorName = jsonObject.optString("mirror_name")
        slot.placeholder = jsonObject.optString("place_holder")
        // Without "align", the slot keeps the alignment it starts with.
        if (jsonObject.has("align")) {
            slot.alignment = jsonObject.optString("align")
        }
        // The vertical alignment defaults to "vcenter", and "middle" in any letter case is stored
        // as "vcenter".
        slot.verticalAlign = jsonObject.optString("verticalAlignment", "vcenter")
        if ("middle".equals(slot.verticalAlign, ignoreCase = true)) {
            slot.verticalAlign = "vcenter"
        }
        slot.textColor = app.colors.ColorUtils.colorWithHexString(jsonObject.optString("color"))
        // A max_count of -1 is the default when the key is absent.
        slot.maxCount = jsonObject.optInt("max_count", -1)
        slot.textMode = jsonObject.optInt("auto_casing_type")
        slot.maxLine = jsonObject.optInt("max_line")
        // The line height starts from max_h and is replaced only when "line_height" is present.
        slot.lineHeight = jsonObject.optDouble("max_h", 1.0).toFloat()
        if (jsonObject.has("line_height")) {
            slot.lineHeight = jsonObject.optDouble("line_height", 1.0).toFloat()
        }
        // The line spacing starts from "leading" and is replaced only when "line_spacing" is
        // present. Both default to 0.
        slot.lineSpacing = jsonObject.optDouble("leading", 0.0).toFloat()
        if (jsonObject.has("line_spacing")) {
            slot.lineSpacing = jsonObject.optDouble("line_spacing", 0.0).toFloat()
        }
        slot.topSpacing = jsonObject.optDouble("top_spacing", 0.0).toFloat()
        slot.isVisible = JsonUtil.optBoolean(jsonObject, "is_flex_text", false)
        // When the key is absent, the text spacing defaults to 0.01.
        slot.textSpacing = jsonObject.optDouble("text_spacing_android1", 0.01).toFloat()
        val obj: JSONObject? = jsonObject.optJSONObject("max_area")
        // maxArea is set only when "max_area" is an object. Its missing fields default to the same
        // 0 and 1 values as the slot itself.
        if (obj != null) {
            val area = MaskRect()
            area.left = obj.optDouble("x", 0.0).toFloat()
            area.top = obj.optDouble("y", 0.0).toFloat()
            area.width = obj.optDouble("w", 1.0).toFloat()
            area.height = obj.optDouble("h", 1.0).toFloat()
            slot.maxArea = area
        }
        slots.add(slot)
    }
}

/*
 * Supplies a cell for choosing a PNG candidate for the first qualifying sentiment_picker slot of
 * the item's layout template, and hides the cell when no slot qualifies. createView makes the
 * shared dialog once and a new label, bindTextView styles the label and attaches the click
 * handler, and refresh rebinds the same label. On click, options are built from the slot's
 * candidates. Each option is tagged with the slot name and url, and the three callbacks preview,
 * store or restore the choice, each ending with refreshPreview.
 */
package app.upsell.dynamic

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.cart.dynamic.DynamicItemManager
import app.designer.AppSettings
import app.ui3.DebouncedClickListener
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.BottomSheetTextPickerContent
import bralaro.DismissingCancelLambda
import bralaro.DismissingSelectLambda
import bralaro.SelectForwardingLambda
import org.json.JSONObject

class SentimentPickerButton internal constructor(properties: DynamicCellFactory.Properties) :
    DynamicCellFactory(properties) {
    /**
     * Created once in createView and reused on every click; refresh and the click handler both
     * need createView to have run first.
     */
    lateinit var dialog: bralaro.PickerDialog
    lateinit var textView: TextView

    @SuppressLint("UseRequireInsteadOfGet")
    override fun createView(adapter: LinearLayout?): View {
        if (!::dialog.isInitialized) {
            dialog = bralaro.PickerDialog(fragment.requireActivity())
        }
        // A new label is made on each createView call and stored, so refresh updates only the
        // latest one; the !! throws if the fragment has no upsellActivity.
        textView = TextView(fragment.upsellActivity!!)
        bindTextView(textView)
        return textView
    }

    override fun refresh() {
        bindTextView(textView)
    }

    /**
     * Rereads the item and template on each call, so visibility and the click handler follow the
     * current layout; setOnClickListener replaces any handler from an earlier call.
     */
    fun bindTextView(textView: TextView) {
        val dynamicItem = DynamicItemManager.instance
            .getItem(fragment.templateId)
        // First sentiment picker slot that does not have an empty candidate list
        val pngSlot = AppSettings.instance
            .getLayoutTemplate(dynamicItem.templateId, dynamicItem.layoutId)
            .pngSlots.firstOrNull {
                // A null candidates list qualifies but an empty one does not: null?.isEmpty()
                // gives null and null != true is true, while an empty list gives true != true,
                // which is false.
                TextUtils.equals("sentiment_picker", it.viewType) && it.candidates?.isEmpty() != true
            }
        if (pngSlot == null) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            textView.textSize = getTextSizeByUiParam(uiParam)
            textView.gravity = Gravity.CENTER
            textView.text = fragment.requireActivity().resources.getString(R.string.TXT_CHANGE_DESIGN)
            textView.setTextColor(fragment.requireActivity().resources.getColor(R.color.colorPrimary, null))
            textView.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View) {
                    val dialog = dialog
                    if (!dialog.isShowing) {
                        // Create the data
                        val options: MutableList<bralaro.SizeOption> = ArrayList()
                        val dynamicItem = DynamicItemManager.instance
                            .getItem(fragment.templateId)
                        val template = AppSettings.instance
                            .getLayoutTemplate(dynamicItem.templateId, dynamicItem.layoutId)
                        // Looked up again at click time; if the layout no longer has a qualifying
                        // slot, the click returns without showing anything.
                        val pngSlot = template.pngSlots.firstOrNull {
                            TextUtils.equals("sentiment_picker", it.viewType) && it.candidates?.isEmpty() != true
                        } ?: return
                        for (candidate in pngSlot.candidates.orEmpty()) {
                            // The tag carries slot name and url so the callbacks can apply the
                            // image without finding the slot again.
                            val tag = JSONObject()
                            tag.put("png_slot_id", pngSlot.name)
                            tag.put("url", candidate.url)
                            // Selected when the candidate name equals the one stored for this
                            // slot; with candidates "x" and "y" and "y" stored, only "y" is
                            // selected.
                            options.add(
                                bralaro.SizeOption(
                                    candidate.name,
                                    candidate.name,
                                    tag,
                                    TextUtils.equals(candidate.name, dynamicItem.getCandidate(pngSlot.name))
                                )
                            )
                        }

                        // Initialize the picker
                        val content = dialog.content
                        content.setData(options)

                        // Create the listener
                        val selectListener = BottomSheetTextPickerContent.SelectCallbacks(
                            { index: Int, option: bralaro.SizeOption ->
                                val quadaVik = fragment.quadaVik
                                // Preview only: dynamicItem.candidates is not written, so the
                                // stored choice stays as it was.
                                quadaVik?.setPngImage(
                                    (option.tag as JSONObject).optString("png_slot_id"),
                                    (option.tag as JSONObject).optString("url")
                                )
                                fragment.refreshPreview(fragment.quadaVik)
                            },
                            { index: Int, option: bralaro.SizeOption ->
                                val tag = option.tag as JSONObject
                                val dynamicItem = DynamicItemManager.instance
                                    .getItem(fragment.templateId)
                                // Stores option.id, built from the candidate name, under the slot
                                // name taken from the tag.
                                dynamicItem.candidates
                                    .put(tag.optString("png_slot_id"), option.id)
                                val quadaVik = fragment.quadaVik
                                quadaVik?.setPngImage(tag.optString("png_slot_id"), tag.optString("url"))
                                fragment.refreshPreview(fragment.quadaVik)
                            },
                            {
                                // Uses the item and slot captured when the dialog opened and
                                // re-applies the stored candidate's url, replacing any preview
                                // from the first callback; with no match, an empty url is passed.
                                val candidate = pngSlot.candidates?.firstOrNull {
                                    TextUtils.equals(
                                        dynamicItem.getCandidate(pngSlot.name),
                                        it.name
                                    )
                                }
                                val url: String = if (candidate != null) candidate.url else ""
                                val quadaVik = fragment.quadaVik
                                quadaVik?.setPngImage(pngSlot.name, url)
                                fragment.refreshPreview(fragment.quadaVik)

                                // Also refresh the picker
                                // Create the data
                                options.clear()
                                // Refills the same list object given to setData at click time, so
                                // the selected flags match the stored candidate when the picker
                                // shows again.
                                for (candidate in pngSlot.candidates.orEmpty()) {
                                    val tag = JSONObject()
                                    tag.put("png_slot_id", pngSlot.name)
                                    tag.put("url", candidate.url)
                                    options.add(
                                        bralaro.SizeOption(
                                            candidate.name,
                                            candidate.name,
                                            tag,
                                            TextUtils.equals(candidate.name, dynamicItem.getCandidate(pngSlot.name))
                                        )
                                    )
                                }

                                // Initialize the picker
                                val content = dialog.content
                                content.setData(options)
                            })

                        // Wrap the select listener
                        content.selectListener = (BottomSheetTextPickerContent.SelectCallbacks(
                            SelectForwardingLambda(selectListener),
                            DismissingSelectLambda(dialog, selectListener),
                            DismissingCancelLambda(dialog, selectListener)
                        ))

                        // Show
                        this@SentimentPickerButton.dialog.show()
                    }
                }
            })
        }
    }
}

/*
 * Callback that converts a key string to a BaseCaptionAlign and writes its value under "align" in
 * the wrapped caption's JSON.
 */
package app.upsell3

import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalCaption

class CaptionAlignment(
    private val caption: JournalCaption,
) : (String) -> Unit {
    override fun invoke(key: String) {
        val align = MDBaseCaption.BaseCaptionAlign.fromString(key)
        caption.json.put("align", align!!.value)
    }
}

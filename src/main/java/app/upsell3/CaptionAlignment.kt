package app.upsell3

import androidx.appcompat.widget.c_2
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalCaption

class CaptionAlignment(
    private val caption: JournalCaption,
) : (String) -> Unit {
    override fun invoke(key: String) {
        val align = c_2.a(key)
        // Replaces any align value already in the caption JSON.
        caption.json.put("align", c_2.c(align))
    }
}

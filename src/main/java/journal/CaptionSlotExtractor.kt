/*
 * Maps a JournalSlot to its captionSlots after logging its id, returning an empty list when
 * captionSlots is null so flattening never meets null.
 */
package journal

import com.zalrolix.screens.garlevel.upsell.base.basetemplate.BaseTemplateSlot
import java.util.Collections
import app.log.Logger

object CaptionSlotExtractor: (JournalSlot) -> List<BaseTemplateSlot>{
    override fun invoke(template: JournalSlot): List<BaseTemplateSlot> {
        Logger.d("JournalTemplate", String.format("flatMap template id = %s", template.id))
        return template.captionSlots ?: Collections.emptyList()
    }
}

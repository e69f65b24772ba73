package journal

import android.text.TextUtils
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.BaseTemplateSlot
import app.log.Logger

object SlotNameFilter : (BaseTemplateSlot)-> Boolean{
    override fun invoke(slot: BaseTemplateSlot): Boolean {
        // Logs the slot name but keeps only slots whose face_url is non-empty.
        Logger.d("JournalTemplate", String.format("filter slot name = %s ", slot.name))
        return !TextUtils.isEmpty(slot.faceUrl)
    }
}

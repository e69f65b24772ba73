package gallery

import androidx.lifecycle.ViewModel
import app.events.SourceUpdateBus
import app.gallery6.GallerySource
import app.gallery6.GallerySourceType
import app.gallery6.GallerySourceUtils
import app.instance.InstanceHolder

class GalleryModel : ViewModel() {

    /**
     * The sources taken once when the model is created, so the list stays the same for the
     * fragment that owns it.
     */
    @get:JvmName("getModelSources")
    val sources: ArrayList<GallerySource> = getSources()

    companion object {
        @JvmStatic
        fun getSources(): ArrayList<GallerySource> {
            InstanceHolder.instance.value
            val pendingCount = SourceUpdateBus.pendingCount
            val sources = ArrayList<GallerySource>()
            // Keep only the source types whose bit is set in the pending mask
            for (type in SourceUpdateBus.queue) {
                if (((type?.value ?: 0) and pendingCount) > 0) {
                    val s = GallerySourceUtils.toGallerySource(type as GallerySourceType)
                    if (s != null) {
                        sources.add(s)
                    }
                }
            }
            return sources
        }
    }
}

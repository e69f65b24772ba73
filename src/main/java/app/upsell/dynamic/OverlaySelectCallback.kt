/*
 * Handles a selected position in the host's top preview list. It switches the host template's
 * overlay to that item's overlayKey, but only when getAltOverlays lists that key for the template
 * and it differs from the current overlay. It then hides drag borders, redraws the preview and
 * refreshes the bound cell factory.
 */
package app.upsell.dynamic

import app.cart.dynamic.DesignerPreviewBean
import app.cart.dynamic.PreviewDataProvider

class OverlaySelectCallback(private val host: TopPreviewItem) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // The item at this position must be a DesignerPreviewBean, or the cast throws.
        val overlayKey = (host.topPreview.datas[position] as DesignerPreviewBean).overlayKey
        if (PreviewDataProvider.getAltOverlays(host.templateId)
                .contains(overlayKey)
        ) {
            val template = PreviewDataProvider.getLayoutByTemplateId(host.templateId)
            if (template?.getOverlay() != overlayKey) {
                template?.setOverlay(overlayKey)
                val target =
                    host.fragment
                target.quadaVik?.setShowDragBorders(false)
                target.refreshPreview(target.quadaVik)
                val renderView = target.cellBinder.factory
                renderView?.refresh()
            }
        }
    }
}

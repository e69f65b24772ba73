/*
 * Supplies the designer preview strip for a template. createView builds the DesignerPreview, sets
 * the layout's overlay to its fallback when the fallback is not empty, and binds preview data.
 * refresh and onBind run the same steps: they read the template id from the fragment again, hide
 * the strip when the template has no alternative overlays, and otherwise show it and bind the top
 * preview data.
 */
package app.upsell.dynamic

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.cart.dynamic.PreviewDataProvider
import app.display.ScreenUtils
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.adapter.DesignerPreview

/**
 * 类描述：拼图预览按钮组件工厂
 */
class TopPreviewItem(properties: DynamicCellFactory.Properties):DynamicCellFactory(properties) {
    /**
     * Set only in createView, so calling refresh or onBind first throws
     * UninitializedPropertyAccessException.
     */
    lateinit var topPreview: DesignerPreview
    lateinit var templateId: String

    override fun createLayoutParams(): LinearLayout.LayoutParams =
        LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // Negative start and end margins let the strip reach 12dp past each side of its slot.
            marginStart = -ScreenUtils.dp2px(12f)
            marginEnd = -ScreenUtils.dp2px(12f)
        }

    override fun createView(parent: LinearLayout?): View {
        templateId = fragment.templateId
        topPreview = DesignerPreview(fragment.requireActivity(), properties.uiparam).apply {
            onItemClick = OverlaySelectCallback(this@TopPreviewItem)
        }
        val pinPhotoData = PreviewDataProvider.getLayoutByTemplateId(templateId)
        // Only a non-empty fallback replaces the current overlay; a null layout or an empty
        // fallback keeps the overlay as it is.
        if (pinPhotoData?.overlayFallback?.takeIf { it.isNotEmpty() } != null) {
            if (pinPhotoData.overlay != pinPhotoData.overlayFallback) {
                pinPhotoData.overlay = pinPhotoData.overlayFallback
            }
        }
        // Binds now and again when the task posted to the navigation view runs; if there is no
        // navigation view, only the direct call below binds.
        fragment?.navigationView?.post{
            refresh()
        }
        refresh()
        return topPreview
    }

    override fun refresh() {
        templateId = fragment.templateId
        if (PreviewDataProvider.getAltOverlays(templateId).isNullOrEmpty()) {
            topPreview.visibility = View.GONE
            return
        }
        topPreview.visibility = View.VISIBLE
        PreviewDataProvider.getTopPreviewData(templateId)?.let {
            topPreview.bindPreviews(it)
        }
    }
    override fun onBind() {
        templateId = fragment.templateId
        if (PreviewDataProvider.getAltOverlays(templateId).isNullOrEmpty()) {
            topPreview.visibility = View.GONE
            return
        }
        topPreview.visibility = View.VISIBLE
        PreviewDataProvider.getTopPreviewData(templateId)?.let {
            topPreview.bindPreviews(it)
        }
    }
}

package app.cart.dynamic

import android.content.Context
import android.view.ViewGroup
import app.designer.AppSettings
import app.layout3.LayoutTemplate
import com.zalrolix.common.MDCart
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.views.quadavik.QuadaVik

/**
 * Data and views for the dynamic designer's previews: the current layout of an item, the overlays
 * it can be shown with, and read-only QuadaVik renderings of an item.
 */
object PreviewDataProvider {

    /** The layout the item of this template currently uses, or null without item or layout. */
    @JvmStatic
    fun getLayoutByTemplateId(templateId: String?): LayoutTemplate? {
        return DynamicItemManager.getInstance().getItem(templateId)?.getLayout()
    }

    /** The alternative overlays of the item's current layout; empty when there are none. */
    @JvmStatic
    fun getAltOverlays(templateId: String?): List<String> {
        return getLayoutByTemplateId(templateId)?.alternativeOverlays ?: emptyList()
    }

    /**
     * One preview entry per alternative overlay of the item's current layout, titled with the
     * overlay's text; the overlay in use is marked selected. Null without item or layout.
     */
    @JvmStatic
    fun getTopPreviewData(templateId: String?): List<DesignerPreviewBean>? {
        val item = DynamicItemManager.getInstance().getItem(templateId) ?: return null
        val layout = item.getLayout() ?: return null
        val page = AppSettings.getInstance().getPageLayout(item.templateId)
        return layout.alternativeOverlays.map { overlayKey ->
            DesignerPreviewBean(
                templateId,
                item.layoutId,
                overlayKey,
                AppSettings.getInstance().getOverlay(overlayKey, page)?.text,
                overlayKey == layout.overlay
            )
        }
    }

    /** The cart item holding the item's photo: the first cart item of the item. */
    @JvmStatic
    fun getCurrentCartItem(item: DynamicItem?): MDCart.MDCartItem? {
        return item?.getFirstCartItem()
    }

    /**
     * A QuadaVik of the given size showing the item's current layout and photos under the given
     * overlay. It takes touches only when touchEnabled is true.
     */
    @JvmStatic
    @JvmOverloads
    fun generateQuadaVik(
        context: Context,
        item: DynamicItem,
        overlayKey: String?,
        width: Int,
        height: Int,
        touchEnabled: Boolean = false
    ): QuadaVik {
        val quadaVik = QuadaVik(context)
        quadaVik.layoutParams = ViewGroup.LayoutParams(width, height)
        item.getLayout() ?: return quadaVik
        val overlay = AppSettings.getInstance().getOverlay(overlayKey, AppSettings.getInstance().getPageLayout(item.templateId))
        val params = DynamicFragment.buildViewParams(item, overlay, width, height)
        DynamicFragment.initItemSlots(quadaVik, context, item, params, QuadaVik.PcuFlags(touchEnabled, false, false, false), null)
        return quadaVik
    }

    /**
     * Text size in sp for the quantity label: 16 up to 20 characters, then one sp less for every
     * further 4 characters, down to 11.
     */
    @JvmStatic
    fun getQtyPickerTextSize(length: Int): Float {
        if (length <= 20) return 16f
        return (16 - (length - 20 + 3) / 4).coerceAtLeast(11).toFloat()
    }
}

/*
 * Lays out a row of template previews, one DesignerPreviewItemView per DesignerPreviewBean, and
 * reports taps by list index through onItemClick. bindPreviews reuses child views by position. It
 * updates a child's QuadaVik in place when the template and layout are unchanged, otherwise builds
 * a new one, and drops surplus children. The shared item width is set once in init and read by
 * every item view and preview.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.adapter

import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity

import app.cart.dynamic.DesignerPreviewBean
import app.cart.dynamic.DynamicItemManager
import app.cart.dynamic.PreviewDataProvider
import app.display.ScreenUtils
import app.layout2.ItemWidthHolder
import app.layout3.ScreenConfig
import app.preview.UiUpdateTask
import app.text.fixNewLine
import com.zalrolix.views.quadavik.QuadaVik

class DesignerPreview(context: FragmentActivity, val uiParam: ScreenConfig.BannerConfig?) : LinearLayout(context) {
    var datas: List<DesignerPreviewBean> = ArrayList()

    var onItemClick: ((Int) -> Unit)? = null

    init {
        // Each item is at most 110dp wide, or a third of the screen minus 48dp if that is smaller.
        // On a 1080px screen at 3x density: min(330, (1080-144)/3 = 312) = 312px.
        ItemWidthHolder.itemWidth = ScreenUtils.dp2px(110f).coerceAtMost(
            (ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(48f)) / 3
        )
    }

    fun bindPreviews(previewBeans: List<DesignerPreviewBean>) {
        datas = previewBeans
        for ((index, bean) in previewBeans.withIndex()) {
            val itemView: DesignerPreviewItemView = if (getChildAt(index) == null) {
                DesignerPreviewItemView(context, uiParam = uiParam).also {
                    addView(it, index)
                }
            } else {
                getChildAt(index) as DesignerPreviewItemView
            }
            itemView.binding.let {
                it.content.text = fixNewLine(bean.title)
                it.contentRoot.isEnabled = !bean.selected
                it.content.setTextColor(itemView.colorStateList)
            }
            val pcuContainer = itemView.binding.pcuContainer
            val overlayKey = bean.overlayKey
            // The preview receives copy() of the stored template rather than the stored item
            // itself.
            val tpl = DynamicItemManager.getInstance().getItem(bean.templateId).copy()
            val child = pcuContainer.getChildAt(0)
            // the same template and layout is already shown, so the existing view is updated in place
            if (child != null && child is QuadaVik&& bean.templateId == itemView.current?.templateId && bean.layoutId == itemView.current?.layoutId){
                itemView.post(UiUpdateTask(child, itemView, tpl, bean, pcuContainer, 1))
            } else {
                pcuContainer.removeAllViews()
                // The new preview is square and 20dp narrower than the item. With a 312px item at
                // 3x density, each side is 312 - 60 = 252px.
                val quadaVik: QuadaVik = PreviewDataProvider.generateQuadaVik(
                    pcuContainer.context,
                    tpl,
                    overlayKey,
                    ItemWidthHolder.itemWidth - ScreenUtils.dp2px(20.0f),
                    ItemWidthHolder.itemWidth - ScreenUtils.dp2px(20.0f)
                )
                pcuContainer.addView(quadaVik)
            }
            // current is read above only when the container already holds a QuadaVik, which
            // happens only after this line has set it, so the lateinit is never read unset.
            itemView.current = bean
            itemView.setOnClickListener { onItemClick?.invoke(index) }
        }
        // Children left from a longer earlier list are dropped.
        if (childCount > previewBeans.size) {
            removeViews(previewBeans.size, childCount - previewBeans.size)
        }
    }
}

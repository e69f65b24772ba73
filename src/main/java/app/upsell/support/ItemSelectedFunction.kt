/*
 * Adapts a two-argument callback of position and SizeOption to the handler. The position, which
 * may be null, is ignored, and only the item reaches onItemSelected.
 */
package app.upsell.support

import app.caption2.CaptionPresenter
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicTextEditFragment
import bralaro.SizeOption

/**
 * 函数对象：接受选中位置和选中项，并把选中项交给回调处理
 */
class ItemSelectedFunction(handler: DynamicTextEditFragment.TextEditCallback) :
    Function2<Int?, SizeOption, Unit> {
    val handler: CaptionPresenter = handler

    /**
     * 当列表中的某一项被选择时调用
     * @param t 项的索引
     * @param u 选中的项
     */
    override fun invoke(t: Int?, u: SizeOption) {
        // 委托给handler处理选择事件
        this.handler.onItemSelected(u)
    }
}

/*
 * Switches the sentiment menu to its second tab when a tab view that is not yet selected is
 * clicked. It selects that view, deselects tvText, swaps the indicator lines, hides the first two
 * containers and shows the third. It then calls reset on the listener and onMenuSelected(1000) on
 * the tab manager. Clicking a view that is already selected changes nothing.
 */
package app.upsell.support

import android.view.View
import android.widget.FrameLayout
import app.binding2.SentimentMenuBinding
import app.caption2.CaptionPresenter
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioManager
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioTabView
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicTextEditFragment

/**
 * 第二个标签页的点击监听器
 *
 * 负责处理底部菜单第二个标签页的点击事件，切换视图显示和隐藏状态，
 * 同时更新底部指示线的显示状态，并显示情感选择视图。
 */
class SecondTabClickListener(
    val binding: SentimentMenuBinding, // 数据绑定对象
    val firstView: FrameLayout?, // 第一个视图容器（文字标签页下显示）
    val secondView: FrameLayout?, // 第二个视图容器（文字标签页下显示）
    val thirdView: FrameLayout?, // 第三个视图容器（情感选择视图）
    listener: DynamicTextEditFragment.TextEditCallback?,
    val tabManager: WDAlroLioTabView.MenuListener?, // 菜单监听器
) : View.OnClickListener {
    // 文字编辑回调
    val listener: CaptionPresenter? = listener

    /**
     * 当点击事件触发时调用
     * @param v 被点击的视图
     */
    override fun onClick(v: View) {
        // 检查当前标签页是否已选中，避免重复点击
        if (!v.isSelected) {
            // 设置当前标签页为选中状态
            v.isSelected = true
            // 取消第一个标签页的选中状态
            binding.tvText.isSelected = false
            // 隐藏第一个标签页的指示线
            binding.lineText.visibility = View.GONE
            // 显示第二个标签页的指示线
            binding.lineSentiment.visibility = View.VISIBLE

            // 隐藏第一个和第二个视图
            this.firstView?.visibility = View.GONE
            // FirstTabClickListener shows this same pair and hides thirdView, so the two listeners
            // toggle the same groups in opposite directions.
            this.secondView?.visibility = View.GONE
            // 显示第三个视图（情感选择）
            this.thirdView?.visibility = View.VISIBLE
            // 通知文字编辑回调
            this.listener?.reset()

            // 如果设置了菜单监听器，通知菜单选择已改变
            (this.tabManager as WDAlroLioManager?)?.onMenuSelected(1000)
        }
    }
}

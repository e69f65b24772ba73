package app.upsell.support

import android.view.View
import android.widget.FrameLayout
import app.binding2.SentimentMenuBinding
import app.caption2.CaptionPresenter
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioManager
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioTabView
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicTextEditFragment

/**
 * 第一个标签页的点击监听器
 *
 * 负责处理底部菜单第一个标签页的点击事件，切换视图显示和隐藏状态，
 * 同时更新底部指示线的显示状态，并隐藏情感选择视图。
 */
class FirstTabClickListener(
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
     * 处理点击事件
     * @param v 被点击的视图
     */
    override fun onClick(v: View) {
        // 检查当前标签页是否已选中，避免重复点击
        if (!v.isSelected) {
            // 设置当前标签页为选中状态
            v.isSelected = true
            // 取消第二个标签页的选中状态
            binding.tvSentiment.isSelected = false
            // 隐藏第二个标签页的指示线
            binding.lineSentiment.visibility = View.GONE
            // 显示第一个标签页的指示线
            binding.lineText.visibility = View.VISIBLE

            // 显示第一个和第二个视图
            this.firstView?.visibility = View.VISIBLE
            // These two containers are shown together, and the second-tab listener hides them
            // together. Null containers are skipped. Because of the isSelected guard, tapping an
            // already selected tab does nothing. A non-null tabManager that is not a
            // WDAlroLioManager makes the cast below throw.
            this.secondView?.visibility = View.VISIBLE
            // 隐藏第三个视图（情感选择）
            this.thirdView?.visibility = View.GONE
            // 通知文字编辑回调
            this.listener?.hide()

            // 如果设置了菜单监听器，通知菜单选择已改变
            (this.tabManager as WDAlroLioManager?)?.onMenuSelected(0)
        }
    }
}

package itemadapter

import app.view2.getItemView
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Describes one item type: its layout, how an item T is bound, and its click hooks.
 */
abstract class BaseItemAdapter<T> {
    /**
     * ViewHolder 的布局 id
     * @return R.layout.x
     */
    abstract fun getLayoutId(): Int

    /**
     * 用于将数据 Bind 到 View 时使用
     * @param holder BaseViewHolder
     * @param item Item 数据类 相当于 List<T> 中的 T
     */
    abstract fun convert(holder: BaseViewHolder, item: T)

    /**
     * 绑定的视图
     */
    open fun onViewAttached(holder: BaseViewHolder) {}

    /**
     * 解绑的视图
     */
    open fun onViewDetached(holder: BaseViewHolder) {}

    /**
     * 上下文
     */
    protected lateinit var context: Context

    /**
     * Created on first access without locking, so it is meant for main-thread use only. Subclasses
     * may override it with their own list.
     */
    open val clickIds: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) { arrayListOf() }

    open val longClickIds: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) { arrayListOf() }

    /** Item 类型 */
    abstract fun getItemViewType(): Int

    /** 子 View 点击回调 */
    open fun onItemChildClick(helper: BaseViewHolder, view: View, item: T, position: Int) {
    }

    /**
     * 创建默认的 ViewHolder
     */
    protected open fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        // Inflates getLayoutId() against the parent; override this to supply a different holder.
        return BaseViewHolder(parent.getItemView(getLayoutId()))
    }
}

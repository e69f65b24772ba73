/*
 * Stores the clicked position on the MDSentimentListView. If the view has a select listener with a
 * callback, it passes that position and the adapter item at that index to the callback.
 */
package app.upsell.support

import com.zalrolix.screens.garlevel.upsell.menu.alrolio.MDSentimentListView
import bralaro.SizeOption
import bralaro.SizeOptionAdapter

/**
 * 情感列表项点击监听器
 *
 * 用于处理情感列表项的点击事件。当用户点击某一项时，
 * 会更新视图中的选中位置，并通过视图上注册的回调函数传递给调用者。
 */
class SentimentSelectListener(val view: MDSentimentListView) : SizeOptionAdapter.ItemClickListener {
    /**
     * 处理情感列表项的选中事件
     * @param position 选中项在列表中的位置
     * @param item 选中的列表项
     */
    override fun onItemSelected(position: Int, item: SizeOption) {
        // 更新视图中的当前选中位置
        this.view.selectPosition = position
        // 获取视图中注册的选择监听器
        var listener = this.view.selectListener
        // When the listener or its callback is missing, selectPosition has still been updated.
        if (listener != null) {
            // 如果监听器存在且注册了回调函数，则执行回调
            var callback = listener.callback
            // The index is read back from view.selectPosition, and the !! assertions throw if it
            // or adapter.items is null.
            if (callback != null) {
                // 执行回调函数，传递选中位置和对应的列表项
                callback.invoke(
                    view.selectPosition!!,
                    view.adapter.items!![view.selectPosition!!]
                )
            }
        }
    }
}

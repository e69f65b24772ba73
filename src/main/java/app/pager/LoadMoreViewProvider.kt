package app.pager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R

/**
 * Load-more footer built from the `g_layout_loadmore_view` layout, which holds
 * one child view for each load state (loading, failed, complete, end).
 */
class LoadMoreViewProvider : BaseLoadMoreView() {

    /**
     * These ids must exist in g_layout_loadmore_view, the layout getRootView inflates.
     */
    override fun getLoadingView(holder: BaseViewHolder): View = holder.getView(R.id.fl_loading_layout_load_more)

    override fun getLoadFailView(holder: BaseViewHolder): View = holder.getView(R.id.fl_fail_layout_load_more)

    override fun getLoadComplete(holder: BaseViewHolder): View = holder.getView(R.id.fl_complete_layout_load_more)

    override fun getLoadEndView(holder: BaseViewHolder): View = holder.getView(R.id.fl_end_layout_load_more)

    /**
     * Passing parent keeps the XML root's layout params, and attachToRoot false leaves adding the
     * view to the adapter.
     */
    override fun getRootView(parent: ViewGroup): View = LayoutInflater.from(parent.context)
        .inflate(R.layout.g_layout_loadmore_view, parent, false)
}

/*
 * Supplies the footer views for the adapter library's load-more feature. getRootView inflates one
 * horizontal layout, and each state getter returns a child of it by id, which the library shows or
 * hides per state.
 */
package app.loadmore

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView

class LoadMoreView : BaseLoadMoreView() {

	/**
	 * The complete and end states show the same end-layout view.
	 */
	override fun getLoadComplete(holder: BaseViewHolder): View {
		return holder.getView(R.id.fl_end_layout_load_more)
	}

	override fun getLoadEndView(holder: BaseViewHolder): View {
		return holder.getView(R.id.fl_end_layout_load_more)
	}

	override fun getLoadFailView(holder: BaseViewHolder): View {
		return holder.getView(R.id.fl_fail_layout_load_more)
	}

	override fun getLoadingView(holder: BaseViewHolder): View {
		return holder.getView(R.id.fl_loading_layout_load_more)
	}

	override fun getRootView(parent: ViewGroup): View {
		// The view is inflated without attaching it to parent, because the list must receive a
		// detached item view and add it itself.
		return LayoutInflater.from(parent.context).inflate(R.layout.g_layout_horizontal_loadmore_view, parent, false)
	}

}

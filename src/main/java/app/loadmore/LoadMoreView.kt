package app.loadmore

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import app.loadmore2.a_2

class LoadMoreView : a_2() {

	/**
	 * b and c resolve the same end-layout view.
	 */
	override fun b(holder: BaseViewHolder): View {
		return holder.getView(R.id.fl_end_layout_load_more)
	}

	override fun c(holder: BaseViewHolder): View {
		return holder.getView(R.id.fl_end_layout_load_more)
	}

	override fun d(holder: BaseViewHolder): View {
		return holder.getView(R.id.fl_fail_layout_load_more)
	}

	override fun e(holder: BaseViewHolder): View {
		return holder.getView(R.id.fl_loading_layout_load_more)
	}

	/**
	 * Passing parent with attachToRoot false gives the view its layout params and leaves attaching
	 * to the caller.
	 */
	override fun f(parent: ViewGroup): View {
		return LayoutInflater.from(parent.context).inflate(R.layout.g_layout_horizontal_loadmore_view, parent, false)
	}

}

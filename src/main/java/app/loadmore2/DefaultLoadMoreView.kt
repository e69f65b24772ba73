package app.loadmore2

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import app.loadmore2.a_2
import app.view2.getItemView

/**
 * The ids looked up in b to e must exist in the brvah_quick_view_load_more layout that f loads,
 * since each state view is found in that root.
 */
class DefaultLoadMoreView : a_2() {
    /**
     * Load Complete view
     */
    override fun b(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_complete_view)
    }

    /**
     * Load End view
     */
    override fun c(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_end_view)
    }

    /**
     * Load Fail view
     */
    override fun d(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_fail_view)
    }

    /**
     * Loading View
     */
    override fun e(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_loading_view)
    }

    /**
     * Load more root view
     */
    override fun f(parent: ViewGroup): View {
        return parent.getItemView(R.layout.brvah_quick_view_load_more)
    }
}

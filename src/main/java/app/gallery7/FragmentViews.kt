package app.gallery7

import android.view.View
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseFragment

object FragmentViews {

    /**
     * Does nothing when the fragment has no view or the layout lacks v_loading.
     */
    fun showLoading(fragment: BaseFragment, show: Boolean) {
        fragment.view?.findViewById<View>(R.id.v_loading)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showEmpty(fragment: BaseFragment, show: Boolean) {
        fragment.view?.findViewById<View>(R.id.v_empty)?.visibility = if (show) View.VISIBLE else View.GONE
    }
}

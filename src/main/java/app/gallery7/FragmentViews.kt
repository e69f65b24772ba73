package app.gallery7

import android.view.View
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseFragment

/**
 * Does nothing when the fragment has no view or the layout lacks v_loading.
 */
fun BaseFragment.showLoading(visible: Boolean) {
    view?.findViewById<View>(R.id.v_loading)?.visibility = if (visible) View.VISIBLE else View.GONE
}

fun BaseFragment.showEmpty(visible: Boolean) {
    view?.findViewById<View>(R.id.v_empty)?.visibility = if (visible) View.VISIBLE else View.GONE
}

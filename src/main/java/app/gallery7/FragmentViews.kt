package app.gallery7

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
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

    /**
     * Runs block once, with the first view lifecycle owner the fragment delivers; a later view of
     * the fragment does not run it again.
     */
    fun onFirstViewOwner(fragment: Fragment, block: (LifecycleOwner) -> Unit) {
        fragment.viewLifecycleOwnerLiveData.observe(fragment, object : Observer<LifecycleOwner?> {
            override fun onChanged(value: LifecycleOwner?) {
                val owner = value ?: return
                fragment.viewLifecycleOwnerLiveData.removeObserver(this)
                block(owner)
            }
        })
    }
}

/*
 * Waits for the child fragment with the stored tag to start and passes it the page position if it
 * is a PageSelectionListener. It then unregisters itself either way, so it fires only once.
 */
package gallery.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.pager.PageSelectionListener
import com.zalrolix.gallerylib.fragment.BaseGalleryContainerFragment

class ScrollOnStartCallback(
    private val tag: String?,
    private val position: Int,
    private val fragment: BaseGalleryContainerFragment,
) : FragmentManager.FragmentLifecycleCallbacks() {

    override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
        if (f.tag == tag) {
            if (f is PageSelectionListener && position >= 0){
                f.onPageSelected2(position)
            }
            fragment.childFragmentManager.unregisterFragmentLifecycleCallbacks(this)
        }
    }
}

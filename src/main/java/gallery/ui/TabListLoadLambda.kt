/*
 * Loads the tabs while a loading indicator shows, fills the tab adapter and refreshes the page
 * adapter. It then scrolls to the default tab and selects it.
 */
package gallery.ui

import app.gallery.albums.NamedItem
import app.gallery7.FragmentViews
import app.ui.binding.GalleryTabFragmentBinding
import com.zalrolix.gallerylib.fragment.BaseGalleryContentTabFragment

internal class TabListLoadLambda(
    private val fragment: BaseGalleryContentTabFragment<NamedItem>,
    private val binding: GalleryTabFragmentBinding,
) {
    internal suspend operator fun invoke() {
        FragmentViews.showLoading(fragment, true)
        val tabs = fragment.loadTabs()
        FragmentViews.showLoading(fragment, false)
        fragment.tabAdapter.setList(tabs)
        binding.vpGalleryFragment.adapter?.notifyDataSetChanged()
        fragment.getDefaultTab().also { tab ->
            val index = fragment.tabAdapter.data.indexOf(tab)
            // indexOf gives -1 when the default tab is not in the loaded list; in that case
            // nothing is scrolled or selected.
            if (index >= 0) {
                binding.rvGalleryTab.scrollToPosition(index)
                fragment. selectTab(tab, false)
            }
        }
    }
}

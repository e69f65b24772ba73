/*
 * Gives the pager one page per tab, takes its size from the tab adapter's data and asks the
 * fragment to build each page from the tab at that position.
 */
package gallery.ui

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.gallery.albums.NamedItem
import com.zalrolix.gallerylib.fragment.BaseGalleryContentTabFragment

class TabPagerAdapter(
    private val fragment: BaseGalleryContentTabFragment<NamedItem>
) : FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment = fragment.createTabFragment(fragment.tabAdapter.getItem(position))

    override fun getItemCount(): Int = fragment.tabAdapter.data.size
}

/*
 * Pushes each new carousel item list into the adapter and records its size. Once the banner flag
 * is set, it moves the pager to a starting position without animation.
 */
package app.garlevel.seriespcu

import kotlin.jvm.internal.Ref
import androidx.lifecycle.Observer
import app.recycler.TypedItem

class CarouselListObserver(
    private val carouselPage: CarouselPage,
    private val paddingHolder: Ref.BooleanRef,
    private val sizeHolder: Ref.IntRef,
    ) : Observer<List<TypedItem>> {
    /**
     * Size and padding flags are shared with BannerUrlObserver through
     * holders that CarouselPage.reset creates.
     */
    override fun onChanged(value: List<TypedItem>) {
        val items = value
        carouselPage.adapter.setItems(items)
        sizeHolder.element = items.size
        if (paddingHolder.element) {
            // For 5 items the pager jumps to position 50. smoothScroll is false, so no scrolling
            // animation plays.
            carouselPage.binding.viewPager.setCurrentItem(10 * items.size, false)
        }
    }
}

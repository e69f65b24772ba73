package app.garlevel.seriespcu

import kotlin.jvm.internal.Ref
import androidx.lifecycle.Observer

class CarouselListObserver(
    private val carouselPage: CarouselPage,
    private val paddingHolder: Ref.BooleanRef,
    private val sizeHolder: Ref.IntRef,
    ) : Observer<Any?> {
    /**
     * The value must be a List. Size and padding flags are shared with BannerUrlObserver through
     * holders that CarouselPage.reset creates.
     */
    override fun onChanged(value: Any?) {
        val items = value as List<*>
        carouselPage.adapter.setItems(items)
        sizeHolder.element = items.size
        if (paddingHolder.element) {
            // With 4 items this passes 40.
            carouselPage.binding.viewPager.e(10 * items.size, false)
        }
    }
}

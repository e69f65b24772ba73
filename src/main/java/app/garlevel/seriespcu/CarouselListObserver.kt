package app.garlevel.seriespcu

import androidx.lifecycle.Observer
import app.refs.DataSize
import app.refs.PaddingUpdate

class CarouselListObserver(
    private val carouselPage: CarouselPage,
    private val paddingHolder: PaddingUpdate,
    private val sizeHolder: DataSize,
    ) : Observer<Any?> {
    /**
     * The value must be a List. Size and padding flags are shared with BannerUrlObserver through
     * holders that CarouselPage.reset creates.
     */
    override fun onChanged(value: Any?) {
        val items = value as List<*>
        carouselPage.adapter.setItems(items)
        sizeHolder.value = items.size
        if (paddingHolder.value) {
            // With 4 items this passes 40.
            carouselPage.binding.viewPager.e(10 * items.size, false)
        }
    }
}

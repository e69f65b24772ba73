/*
 * Series list strategy for the carousel. buildContent publishes the current selection to
 * selectedItem, which BannerUrlObserver watches. It then keeps only the categories whose
 * selectedIndex is 1 and wraps each one as a carousel card item. The click and view events add
 * carousel analytics after the base events.
 */
package app.garlevel.seriespcu

import androidx.lifecycle.MutableLiveData
import app.galnovio.TemplateNode
import app.log.AnalyticsEvents
import app.recycler.TypedItem
import com.zalrolix.fpuk.R

class CarouselVMImpl(viewModel: SeriesPcuListViewModel) : SeriesPcuListStrategy(viewModel) {
    val selectedItem: MutableLiveData<Any?> = MutableLiveData()

    override fun buildContent(categories: ArrayList<TemplateNode>, selected: Any?): ArrayList<TypedItem> {
        // postValue delivers the selection later on the main thread, so observers see it after
        // buildContent returns.
        selectedItem.postValue(selected)
        val items = ArrayList<TypedItem>()
        items.clear()

        // For indexes 1, 0, 1 two rows come out, order kept.
        val originItems = categories.filter { it.selectedIndex == 1 }
        val background = originItems.map {
            TypedItem(R.layout.md_adapter_series_carousel).apply {
                this.data = it
            }
        }
        items.addAll(background)
        return items
    }

    override fun sendItemClick() {
        // The base event is sent first, then the carousel-specific one.
        super.sendItemClick()
        AnalyticsEvents.sendAmplitudeEvent("Frame.Carousel.Click", sourceJson)
    }

    override fun sendItemView() {
        super.sendItemView()
        AnalyticsEvents.sendAmplitudeEvent("Frame.Carousel.View", sourceJson)
    }
}

/*
 * Carousel form of the series list page. getLayout inflates the binding, creates the adapter, and
 * wires the confirm button, the no-thanks link and the card taps. reset connects the item list and
 * the selected item to two observers that share fresh holders. getLayout must run before reset,
 * because those observers use the lateinit binding and adapter. onShown sets the dark toolbar and
 * the frame-choice title.
 */
package app.garlevel.seriespcu

import kotlin.jvm.internal.Ref
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.MarginPageTransformer
import app.binding2.SeriesPcuCarouselBinding
import app.display.ScreenUtils
import app.recycler.BingItemHolder
import app.recycler.TypedItemAdapter
import app.ui3.LiveDataUtils
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.list.SeriesPcuListFragment

class CarouselPage(
    val fragment: SeriesPcuListFragment
) : SeriesPcuListFragment.SeriesListListener() {
    lateinit var binding: SeriesPcuCarouselBinding
    lateinit var adapter: TypedItemAdapter<BingItemHolder>
    override fun getLayout(): ConstraintLayout {
        // Inflated with attachToRoot false, so the caller must add the returned root to the
        // container itself.
        binding = SeriesPcuCarouselBinding.inflate(LayoutInflater.from(fragment.requireActivity()), fragment.contentContainer, false)
        adapter = CarouselAdapter()
        binding.viewPager.adapter = adapter

        // The transformer list built here is never attached to the pager
        val padding = ScreenUtils.dp2px(20f)
        ArrayList<MarginPageTransformer>().add(MarginPageTransformer(padding))
        // The confirm button handles the item at the pager's current position, while card taps go
        // through CarouselItemClickListener.
        binding.addButton.setOnClickListener(ConfirmClickListener(this, fragment))
        binding.noThanks.setOnClickListener(ActionClickListener(this, ActionClickListener.ACTION_NO_THANKS_CAROUSEL))
        adapter.setOnItemClick(R.layout.md_adapter_series_carousel, CarouselItemClickListener(this))
        // Underline is added to the paint flags the view already has.
        binding.noThanks.paintFlags = binding.noThanks.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        return binding.root
    }

    override fun reset() {
        // Fresh holders on each reset mean the two new observers share state with each other only,
        // not with observers from an earlier reset.
        val paddingHolder = Ref.BooleanRef()
        val sizeHolder = Ref.IntRef()
        val carouselImpl = fragment.viewModel.impl as CarouselVMImpl
        // The item list is observed with the view lifecycle owner, and the selected item with the
        // fragment itself.
        LiveDataUtils.clearObserve(fragment.viewModel.items, fragment.viewLifecycleOwner, CarouselListObserver(this, paddingHolder, sizeHolder))
        LiveDataUtils.clearObserve(carouselImpl.selectedItem, fragment, BannerUrlObserver(this, paddingHolder, sizeHolder))
    }

    override fun onShown() {
        (fragment.activity as MDUpsellTemplateActivity).let {
            // The toolbar colour is passed as a hex string.
            it.applyToolbarStyle(it, "#454545")
            it.setTitle(R.id.editor_bar_title, R.string.TXT_CHOOSE_YOUR_FRAME)
        }
    }

    /**
     * The carousel adds no menu items.
     */
    override fun createOptionsMenu(menu: Menu, inflater: MenuInflater) {
    }
}

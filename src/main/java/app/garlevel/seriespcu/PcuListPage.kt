/*
 * Grid form of the series list page. getLayout builds a two-column grid in which banner rows span
 * both columns, adds 16 dp spacing, and sets click handling for list items only. reset sends each
 * new item list straight to the adapter. onShown sets the primary toolbar style and the frame list
 * title.
 */
package app.garlevel.seriespcu

import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import app.binding2.SeriesPcuRvListBinding
import app.display.ScreenUtils
import app.recycler.TypedItem
import app.ui3.LiveDataUtils
import com.zalrolix.fplib.workflow.selectphoto.common.GridItemDecoration
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.list.SeriesPcuListFragment

class PcuListPage(
    val fragment: SeriesPcuListFragment
) : SeriesPcuListFragment.SeriesListListener() {
    lateinit var binding: SeriesPcuRvListBinding
    lateinit var adapter: SeriesPcuListAdapter

    /**
     * BannerSpanSizeLookup reads this value, so a banner always spans the grid's full column
     * count.
     */
    val spanCount = 2

    override fun getLayout(): ConstraintLayout {
        binding = SeriesPcuRvListBinding.inflate(LayoutInflater.from(fragment.requireActivity()), fragment.contentContainer, false)
        adapter = SeriesPcuListAdapter()
        binding.rv.apply {
            val gridLayoutManager = GridLayoutManager(fragment.context, spanCount)
            layoutManager = gridLayoutManager
            // The span lookup is set on the layout manager before the adapter is attached.
            gridLayoutManager.spanSizeLookup = BannerSpanSizeLookup(this@PcuListPage)
            addItemDecoration(GridItemDecoration(ScreenUtils.dp2px(16f), 0, false, 1))
            adapter = this@PcuListPage.adapter
        }
        // Only items with the md_adapter_series_pcu_list layout get a click handler, so banner
        // rows do not respond to taps.
        adapter.setOnItemClick(R.layout.md_adapter_series_pcu_list, PcuListItemClickListener(this, fragment))
        return binding.root
    }

    override fun reset() {
        // Each new item list replaces the adapter contents. The adapter is lateinit, so getLayout
        // must run before any list arrives.
        LiveDataUtils.clearObserve(fragment.viewModel.items, fragment.viewLifecycleOwner, Observer<List<TypedItem>> { adapter.setItems(it) })
    }

    override fun onShown() {
        (fragment.activity as MDUpsellTemplateActivity).let {
            it.applyPrimaryToolbarStyle(it)
            it.setTitle(R.id.editor_bar_title, R.string.text_frame_list_title)
        }
    }
}

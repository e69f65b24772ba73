/*
 * Builds the vertical list of category rows for the "netflix" UI type and wires it to the
 * fragment's view model. getLayout must run first, since it creates the binding and the adapter
 * that reset later fills from viewModel.items; UiTypeSelector keeps that order. Card clicks flow
 * from each row's nested list through SeriesCategoryAdapter to a CarouselSelectListener.
 */
package app.garlevel.seriespcu

import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding2.SeriesPcuRvListBinding
import app.display.ScreenUtils
import app.recycler.BingItemHolder
import app.recycler.TypedItemAdapter
import app.ui3.LiveDataUtils
import com.zalrolix.fplib.workflow.selectphoto.common.LinearItemDecoration
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.list.SeriesPcuListFragment

class NetflixUiType(val fragment: SeriesPcuListFragment) : SeriesPcuListFragment.SeriesListListener() {
  lateinit var binding: SeriesPcuRvListBinding
  lateinit var adapter: TypedItemAdapter<BingItemHolder>
  override fun getLayout(): ConstraintLayout {

    binding = SeriesPcuRvListBinding.inflate(LayoutInflater.from(fragment.requireActivity()), fragment.contentContainer, false)
    adapter = SeriesCategoryAdapter()
    binding.rv.apply {
      layoutManager = LinearLayoutManager(fragment.context, LinearLayoutManager.VERTICAL, false)
      addItemDecoration(LinearItemDecoration(0, ScreenUtils.dp2px(0f), 1))
      // The qualified name is needed because inside apply a bare adapter would mean the
      // RecyclerView's own property.
      adapter = this@NetflixUiType.adapter
    }
    (adapter as SeriesCategoryAdapter).itemClickListener2 = CarouselSelectListener(fragment)
    return binding.root
  }

  override fun reset() {
    LiveDataUtils.clearObserve(fragment.viewModel.items, fragment.viewLifecycleOwner) {
      adapter.setItems(it)
    }
  }

  override fun onShown() {
    (fragment.activity as MDUpsellTemplateActivity).run {
      applyPrimaryToolbarStyle(this)
      setTitle(R.id.editor_bar_title, R.string.text_frame_list_title)
    }
  }
}

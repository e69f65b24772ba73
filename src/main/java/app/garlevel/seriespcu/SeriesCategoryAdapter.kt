/*
 * Renders a vertical list whose rows are either a banner or a category with its own horizontal
 * RecyclerView of series cards. Each category bind builds a fresh SeriesPcuListAdapter over the
 * node's children. Clicks on those cards pass through CategoryClickListener back to
 * itemClickListener2, which the owning page sets. The nested lists share the outer list's recycled
 * view pool.
 */
package app.garlevel.seriespcu

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding2.MdAdapterCategorySeriesPcuBinding
import app.binding2.MdAdapterSeriesPcuListBannerBinding
import app.galnovio.SelectSizeController
import app.galnovio.TemplateNode
import app.display.ScreenUtils
import app.recycler.BingItemHolder
import app.recycler.OnItemClickListener
import app.recycler.TypedItem
import app.recycler.TypedItemAdapter
import app.text.ignoreNewLine
import com.zalrolix.fplib.workflow.selectphoto.common.LinearItemDecoration
import com.zalrolix.fpuk.R

class SeriesCategoryAdapter : TypedItemAdapter<BingItemHolder>() {
  /**
   * Receives card clicks from every nested list; clicks are dropped while it is null.
   */
  var itemClickListener2: OnItemClickListener<TypedItem>? = null
  override fun onBindItem(
    holder: BingItemHolder,
    position: Int,
    item: TypedItem
  ) {
    val viewType = item.viewType
    when {
      viewType == R.layout.md_adapter_series_pcu_list_banner -> {
        val binding = holder.binding as MdAdapterSeriesPcuListBannerBinding
        val category = item.data
        binding.banner.setFitSize(SelectSizeController.imageBannerSize())
        binding.banner.run {
          updateBanner(category)
        }
      }
      viewType == R.layout.md_adapter_category_series_pcu -> {
        val binding = holder.binding as MdAdapterCategorySeriesPcuBinding
        val category = item.data as TemplateNode
        val seriesAdapter = SeriesPcuListAdapter()
        val padding = ScreenUtils.dp2px(12.0f)
        binding.title.text = ignoreNewLine(category.name)
        // Rows are rebound when recycled, so this guard keeps spacing decorations from piling up
        // on the same nested list.
        if (binding.itemsRecycler.itemDecorationCount <1){
          binding.itemsRecycler.addItemDecoration(LinearItemDecoration(ScreenUtils.dp2px(12.0f), ScreenUtils.dp2px(0f), 1))
        }

        binding.itemsRecycler.apply {
          layoutManager = LinearLayoutManager(binding.root.context, LinearLayoutManager.HORIZONTAL, false)
          adapter = seriesAdapter
          // Sharing the outer pool lets the nested lists reuse each other's card views.
          setRecycledViewPool(this@SeriesCategoryAdapter.recyclerView.recycledViewPool)
        }

        val rawItems = ArrayList<TypedItem>()
        // A null children list leaves the row with an empty nested list.
        category.children?.forEach { child ->
          rawItems.add(TypedItem(R.layout.md_adapter_series_pcu_list).apply {
            data = child
          })
        }
        seriesAdapter.setItems(rawItems)
        seriesAdapter.setOnItemClick(R.layout.md_adapter_series_pcu_list, CategoryClickListener(this))
        // Each card takes a fixed share of the screen width.
        seriesAdapter.bindCallback = { holder, _ ->
          val lp = holder.itemView.getLayoutParams()
          lp.width=( (ScreenUtils.getScreenWidth(binding.itemsRecycler.context).toFloat() / 2.8)  - padding).toInt()
          holder.itemView.setLayoutParams(lp)
        }
      }
    }
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): BingItemHolder {
    return when (viewType) {
      R.layout.md_adapter_series_pcu_list_banner -> {
        val binding = MdAdapterSeriesPcuListBannerBinding.inflate(
          LayoutInflater.from(parent.context),
          parent,
          false
        )
        BingItemHolder(binding)
      }
      else -> {
        val binding = MdAdapterCategorySeriesPcuBinding.inflate(
          LayoutInflater.from(parent.context),
          parent,
          false
        )
        BingItemHolder(binding)
      }
    }
  }
}

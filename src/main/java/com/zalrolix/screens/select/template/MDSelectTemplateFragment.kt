/*
 * Shows design templates by category, with a horizontal tab strip of categories over a vertical
 * template list. Templates come from AppSettings sorted by sortOrder, and a category shows those
 * whose names contain the category id. onCreateView builds both lists and starts with the first
 * category's templates, or with all templates when there are no categories. selectCategory swaps
 * the list contents in place, and each time the fragment is shown again it returns to the first
 * category, scrolled to the top.
 */
package com.zalrolix.screens.select.template

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.screens.MDBaseTemplateFragment
import app.designer.AppSettings
import app.galnovio.DynamicViewModel
import app.layout3.DynamicCategory
import app.layout3.PageLayout
import app.layout3.TemplateConfigManager
import app.binding2.SelectTemplateBinding
import app.colors.ColorUtils
import app.display.ScreenUtils
import upsell.ui.TemplateClickHandler
import upsell.ui.TemplateItemScroller
import upsell.ui.TemplateTabAdapter
import upsell.ui.UpsellTemplateAdapter
import upsell.ui.ValueComparator

class MDSelectTemplateFragment : MDBaseTemplateFragment() {
    lateinit var binding: SelectTemplateBinding
    /**
     * Assigned in onCreateView in ValueComparator order; selectCategory indexes into it.
     */
    lateinit var categoryList: List<DynamicCategory>
    lateinit var viewModel: DynamicViewModel

    /**
     * This and viewModel both resolve DynamicViewModel from the activity's store with the default
     * key, so they refer to the same instance.
     */
    private val sharedViewModel: DynamicViewModel by activityViewModels()

    companion object {
        @JvmStatic
        fun getAllTemplates(): List<PageLayout> {
            val templatesMap = AppSettings.getInstance().getTemplates()

            // Copies the map values into a list sized to the map, then sortedWith returns a new
            // sorted list. The sort is stable, so templates with equal sortOrder keep the map's
            // iteration order.
            val sortedList = ArrayList<PageLayout>(templatesMap.size).apply {
                templatesMap.forEach { entry ->
                    add(entry.value)
                }
            }.run { sortedWith { o1, o2 -> compareValues(o1.sortOrder, o2.sortOrder) } }

            return sortedList
        }

        @JvmStatic
        fun filterTemplates(key: String): ArrayList<PageLayout> {
            // Returns a new list on each call, holding only templates whose categories (names) contain the key,
            // still in sortOrder.
            return getAllTemplates().run { filterTo(ArrayList<PageLayout>()) { it.names.contains(key) } }
        }
    }

    override fun release() {
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            binding.templateList.adapter?.notifyDataSetChanged()
            binding.templateList.scrollToPosition(0)
            (binding.category.adapter as? TemplateTabAdapter)?.apply {
                val pos = selectedPosition
                selectedPosition = 0
                notifyItemChanged(0)
                notifyItemChanged(pos)
            }
            selectCategory(0)
        }
    }

    fun selectCategory(i: Int) {
        // Indexes past the end are ignored. With no categories, selectCategory(0) returns at once,
        // so the list keeps showing all templates.
        if (i >= categoryList.size) return
        val category = categoryList[i]
        (binding.templateList.adapter as UpsellTemplateAdapter).apply {
            // The adapter's list is cleared and refilled rather than replaced, so the adapter
            // keeps the same list object. This needs the mutable list it was given in
            // onCreateView.
            val data = filterTemplates(category.id)
            (this.data as MutableList<PageLayout>).clear()
            (this.data as MutableList<PageLayout>).addAll(data)
            notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(DynamicViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SelectTemplateBinding.inflate(inflater)

        val screenConfig = AppSettings.getInstance().getScreenConfig("designer")
        // Uses the designer screen's background colour only when that config entry exists;
        // otherwise the layout's own background stays.
        screenConfig?.configs?.get("designer_background_color")?.let { binding.root.setBackgroundColor(ColorUtils.colorWithHexString(it.color)) }

        // Categories come from the manager's categorySort values. An empty result hides the tab
        // strip instead of giving it an adapter.
        categoryList = TemplateConfigManager.getInstance().categorySort.map { it.value }
            .run { sortedWith(ValueComparator<DynamicCategory>()) }.also {
                if (it.isEmpty()) {
                    binding.category.visibility = View.GONE
                } else {
                    val screenWidth = ScreenUtils.getScreenSize(requireContext()).width
                    val categoryList = binding.category
                    val categoryLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

                    categoryList.layoutManager = categoryLayoutManager
                    categoryList.adapter = TemplateTabAdapter(
                        requireContext(),
                        it,
                        TemplateItemScroller(this, screenWidth)
                    )
                }
            }

        binding.templateList.layoutManager = LinearLayoutManager(requireContext())
        binding.templateList.adapter = UpsellTemplateAdapter(
            requireContext(),
            (if (categoryList.isEmpty()) getAllTemplates() else filterTemplates(categoryList.first().id)).toMutableList(),
            TemplateClickHandler(this)
        )

        return binding.root
    }
}

/*
 * Builds a product option detail screen from a per-fragment SeriesPcuDetailViewModel plus
 * activity-scoped upload state, PcuConfig and DynamicViewModel objects, then maps each page-data
 * LiveData onto a view. Option templates become SeriesPcuCategoryView rows in optionsContainer,
 * and each row is tagged with its TemplateNode so onSelectItem can later find it again by that
 * node. onSelectItem swaps the pager's images, description and price for one node, and parseHtml
 * renders HTML text with replaced bullet spans. loadingState drives the animated info panel in
 * toggleInfoVisable, and onHiddenChanged resets the pager and reloads the data when the fragment
 * is shown again.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail

import android.animation.ObjectAnimator
import android.app.ProgressDialog
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.zalrolix.fpuk.R
import com.zalrolix.screens.MDBaseStateFragment
import com.zalrolix.views.MyBulletSpan
import app.binding2.SeriesPcuDetailBinding
import app.galnovio.DynamicViewModel
import app.galnovio.PcuConfig
import app.galnovio.TemplateNode
import app.loading.ViewStateObserver
import app.ui3.ResourceUtils
import app.ui3.toVisibility
import androidx.viewbinding.ViewBinding
import app.recycler.ViewBindingAdapter
import app.seriesdetail.AddPhotoClickListener
import app.seriesdetail.CategoryItemBinder
import app.seriesdetail.ImageOptionAdapter
import app.seriesdetail.OptionMode
import app.seriesdetail.PcuItemAdapter
import app.seriesdetail.SampleImage
import app.seriesdetail.ProgressStateLambda
import app.seriesdetail.SelectItemLambda
import app.seriesdetail.SeriesPcuDetailViewModel
import app.seriesdetail.TextOptionAdapter
import app.seriesdetail.ToggleVisibilityClickListener
import app.text.notNullOrEmpty
import app.upsell4.buildTrackingParams
import app.upsell3.UploadStateViewModel
import java.util.HashMap
import kotlin.jvm.internal.Ref

class SerialPcuDetailFragment : MDBaseStateFragment() {

    /**
     * Backs viewPager and is filled both by onSamplesChange and by onSelectItem, so whichever of
     * the two ran last decides which images are shown.
     */
    val pageAdapter: PcuItemAdapter = PcuItemAdapter()
    lateinit var binding: SeriesPcuDetailBinding
    lateinit var viewModel: SeriesPcuDetailViewModel
    lateinit var flowViewModel: PcuConfig
    lateinit var designerViewModel: DynamicViewModel
    /**
     * Starts as true, so once the view lifecycle starts, the first delivery calls
     * toggleInfoVisable(true), which shows the info panel and turns the arrow to 180 degrees.
     */
    var loadingState: MutableLiveData<Boolean> = MutableLiveData(true)
    /**
     * Used by both fromHtml calls in parseHtml, so the fallback path parses the HTML with the same
     * flags as the main path.
     */
    private val htmlFlags = 12

    override fun refreshContent() {
        val trackingParams = HashMap(buildTrackingParams())
    }

    override fun release() {
    }

    /**
     * The order matters for viewModel: it is created first because the upload state and the config
     * are written into it, and both are set before initData runs.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = SeriesPcuDetailBinding.inflate(inflater, container, false)

        viewModel = ViewModelProvider(this).get(SeriesPcuDetailViewModel::class.java)
        // Copied into viewModel.loaded only when uploadFailed holds a non-null value; otherwise
        // loaded keeps whatever value it already had.
        ViewModelProvider(requireActivity()).get(UploadStateViewModel::class.java).uploadFailed.value?.also {
            viewModel.loaded = it
        }

        flowViewModel = ViewModelProvider(requireActivity()).get(PcuConfig::class.java)
        viewModel.config = flowViewModel

        designerViewModel = ViewModelProvider(requireActivity()).get(DynamicViewModel::class.java)

        setOverlayColor()
        binding.viewPager.setCurrentItem(defaultIndex, false)
        viewModel.initData()
        binding.viewPager.adapter = pageAdapter

        loadingState.observe(viewLifecycleOwner) {
            toggleInfoVisable(it)
        }

        // Two observers are registered on uiState, so every emission is handled by
        // ViewStateObserver and also runs clearSelect, which brings back the pager and hides the
        // selected photo.
        viewModel.uiState.observe(viewLifecycleOwner, ViewStateObserver(this))
        viewModel.uiState.observe(viewLifecycleOwner) {
            clearSelect()
        }

        viewModel.pageData.apply {
            banner.observe(viewLifecycleOwner, ::onBannerChanged)
            pcuDes.observe(viewLifecycleOwner, ::onDescriptionChanged)
            price.observe(viewLifecycleOwner, ::onPriceChanged)
            samples.observe(viewLifecycleOwner, ::onSamplesChange)
            productInfo.observe(viewLifecycleOwner, ::onProductInfoChanged)
            options.observe(viewLifecycleOwner, ::onOptionsChanged)
            dataValid.observe(viewLifecycleOwner, ::onValidChanged)
        }

        viewModel.selectedItem.observe(viewLifecycleOwner, SelectItemLambda(this))

        // One dialog per created content view, shown and dismissed by ProgressStateLambda as the view
        // model's submit events arrive.
        val loadingDialog = Ref.ObjectRef<ProgressDialog>()
        loadingDialog.element = ProgressDialog(requireActivity()).apply {
            setTitle(resources.getString(R.string.app_loading))
        }
        viewModel.uiEvents.observe(viewLifecycleOwner, ProgressStateLambda(loadingDialog, this))

        binding.ivArrow.setOnClickListener(ToggleVisibilityClickListener(this))
        binding.addButton.setOnClickListener(AddPhotoClickListener(this))

        return binding.root
    }

    private fun onBannerChanged(data: Any?) {

    }

    private fun onDescriptionChanged(text: String?) {
        binding.descriptionText.text = text
    }

    /**
     * A null list is turned into an empty one, so the pager is cleared rather than left showing
     * old samples.
     */
    private fun onSamplesChange(list: List<SampleImage>?) {
        pageAdapter.setItems(list ?: emptyList())
    }

    /**
     * A null validity value counts as invalid and disables the next button.
     */
    private fun onValidChanged(valid: Boolean?) {
        binding.nextButton.isEnabled = valid ?: false
    }

    private fun onPriceChanged(text: String?) {
        binding.priceText.text = text
    }

    /**
     * When the info is null or empty, the web view is not touched and keeps any HTML it loaded
     * earlier.
     */
    private fun onProductInfoChanged(info: String?) {
        if (info == null || info.isEmpty()) {
        } else {
            binding.descriptionWebView.loadDataWithBaseURL("", info, "text/html",
                "UTF-8", "")
        }
    }

    /**
     * A null list leaves the existing rows in place, while a non-null list rebuilds every row from
     * scratch. Top-level nodes are passed with a null container so their rows go straight into
     * optionsContainer.
     */
    private fun onOptionsChanged(options: List<TemplateNode>?) {
        options ?: return
        binding.optionsContainer.removeAllViews()
        for (child: TemplateNode in options) {
            addCategoryView(child, null)
        }
    }

    fun clearSelect() {
        binding.viewPager.visibility = View.VISIBLE
        binding.pageIndicator.visibility = View.VISIBLE
        binding.selectedPhoto.visibility = View.GONE
        binding.addButton.text = ResourceUtils.resourceToString(R.string.TXT_ADD_FREE_PHOTO)
    }

    /**
     * Builds one SampleImage for each image of the node, and null images give an empty pager.
     * Three images show the indicator and bind it at page 0, while a single image makes it
     * INVISIBLE, which keeps its layout space.
     */
    fun onSelectItem(item: TemplateNode) {
        val list = ArrayList<SampleImage>()
        item.images?.forEach {
            list.add(SampleImage(it))
        }
        pageAdapter.setItems(list)
        if (pageAdapter.itemCount > 1) {
            binding.pageIndicator.visibility = View.VISIBLE
            val indicator = binding.pageIndicator
            indicator.setViewPager(binding.viewPager)
            // Moves the bound pager back to the first page.
            val viewPager = indicator.viewPager
                ?: throw IllegalStateException("ViewPager has not been bound.")
            viewPager.setCurrentItem(0, false)
            indicator.currentPage = 0
            indicator.invalidate()
        } else {
            binding.pageIndicator.visibility = View.INVISIBLE
        }
        item.description.notNullOrEmpty {
            binding.descriptionText.text = parseHtml(it)
        }
        item.detail.notNullOrEmpty {
            binding.priceText.text = parseHtml(it)
        }
        // Scroll syncing runs only for children of the view model's currentItem. The row is found
        // by the tag that addCategoryView set, and indexOf returns -1 for a node that is not among
        // its children.
        if (item.parent == viewModel.currentItem) {
            val view = binding.optionsContainer.findViewWithTag<SeriesPcuCategoryView>(item.parent)
            if (view != null) {
                val index = view.data.children.indexOf(item)
                if (index != view.selectedPosition) {
                    view.recyclerView.scrollToPosition(index)
                    // selectedPosition is assigned on a later pass of the message loop, after
                    // scrollToPosition has already been requested.
                    view.recyclerView.post {
                        view.selectedPosition = index
                    }
                }
            }
        }
    }

    // Converts the HTML and replaces its bullet spans with custom ones.
    fun parseHtml(html: String): CharSequence {
        var result: CharSequence = html
        // Falls back in steps: if rebuilding the spans throws, the plain fromHtml result is
        // returned, and if that throws too, the raw html string is returned unchanged.
        return try {
            val builder = SpannableStringBuilder(HtmlCompat.fromHtml(html, htmlFlags))
            val spans = builder.getSpans(0, builder.length - 1, BulletSpan::class.java)
            if (spans != null) {
                for (span in spans) {
                    // The range must be read before removeSpan, because a detached span no longer
                    // reports its start and end.
                    val spanStart = builder.getSpanStart(span)
                    val spanEnd = builder.getSpanEnd(span)
                    builder.removeSpan(span)
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the new
                    // bullet span.
                    builder.setSpan(MyBulletSpan(gapWidthParent = 75, bulletColor = 25, bulletRadius = 14), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            builder
        } catch (e: Throwable) {
            try {
                result = HtmlCompat.fromHtml(html, htmlFlags)
            } catch (e2: Throwable) {
            }
            result
        }
    }

    /**
     * When showing, the panel is made visible first so that its 0-to-1 fade can be seen, while the
     * arrow turns over 400 ms and the fade takes 200 ms. When hiding, the panel becomes GONE only
     * once the fade reaches fraction 1, so it stays in the layout until it has faded out.
     */
    fun toggleInfoVisable(show: Boolean) {
        if (show) {
            binding.infoLayout.visibility = View.VISIBLE
            val rotation = ObjectAnimator.ofFloat(binding.ivArrow, "rotation", 0f, 180f)
            rotation.duration = 400L
            rotation.start()
            val alpha = ObjectAnimator.ofFloat(binding.infoLayout, "alpha", 0f, 1f)
            alpha.duration = 200L
            alpha.start()
            // Posted so that requestLayout runs after the current message, once visibility and the
            // animations have been applied.
            Handler().post {
                binding.infoLayout.requestLayout()
            }
        } else {
            val rotation = ObjectAnimator.ofFloat(binding.ivArrow, "rotation", 180f, 0f)
            rotation.duration = 400L
            rotation.start()
            val alpha = ObjectAnimator.ofFloat(binding.infoLayout, "alpha", 1f, 0f)
            alpha.duration = 200L
            alpha.start()
            alpha.addUpdateListener {
                if (it.animatedFraction >= 1f) {
                    binding.infoLayout.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Nodes without children produce no row. labelPrefix is lowercased before matching, so "Color"
     * or "COLOUR" get the image adapter and every other label gets the text adapter. A click
     * listener is attached only in SELECTABLE mode.
     */
    fun addCategoryView(child: TemplateNode, container: SeriesPcuCategoryView?) {
        if (child.children.size < 1) return
        val view = SeriesPcuCategoryView(requireContext(), null)
        view.tag = child
        val adapter: ViewBindingAdapter<out ViewBinding, TemplateNode> =
            when (child.labelPrefix.lowercase()) {
                "color", "colour" -> ImageOptionAdapter()
                else -> TextOptionAdapter()
            }
        view.setRecyclerViewAdapter(adapter)
        when (viewModel.optionMode) {
            OptionMode.SELECTABLE -> {
                adapter.itemClickListener = CategoryItemBinder(view, this)
            }
            else                  -> {
            }
        }
        // The category view needs its adapter before data can be bound.
        try {
            view.adapter
        } catch (e: UninitializedPropertyAccessException) {
            throw IllegalStateException("please call setRecyclerViewAdapter before call this method")
        }
        view.data = child
        view.binding.personalizationKey.apply {
            text = child.labelSuffix
            // The value label copies the key's visibility, so both labels are shown or hidden
            // together.
            visibility = child.labelSuffix.notNullOrEmpty().toVisibility()
        }
        view.binding.personalizationValue.visibility = view.binding.personalizationKey.visibility
        adapter.setItems(child.children)
        // With a container, its childContainer is emptied before the new row is added, so each
        // parent row holds at most one nested row at a time.
        if (container == null) {
            binding.optionsContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            container.binding.childContainer.apply {
                removeAllViews()
                visibility = View.VISIBLE
            }
            container.binding.childContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Runs the same reset as createContentView each time the fragment becomes visible again: it
     * moves the pager to the first page, reloads the data and writes fixed values into the
     * designer view model.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            binding.viewPager.setCurrentItem(defaultIndex, false)
            viewModel.initData()
            designerViewModel.colorList.value = 1
            designerViewModel.httpOldColorId.value = false
        }
    }

    companion object {

        /**
         * Page index used for the pager both at view creation and when the fragment is shown
         * again.
         */
        private const val defaultIndex = 0
    }
}

/*
 * Builds one upsell card with an optional banner header, a call-to-action button, and a horizontal
 * carousel that snaps to items and has a page indicator. All wiring happens in init. The caller's
 * view-holder creator and binder go into an InfiniteSizeAdapter over the data. A PagerSnapHelper
 * and a BoxItemScrollListener then share that adapter and this view.
 */
package com.alnoro.jallator.workflow.pages.selectbox

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.zalrolix.screens.changelayout.InfiniteSizeAdapter
import com.zalrolix.screens.changelayout.ViewHolderBinder
import com.zalrolix.screens.changelayout.ViewHolderCreator
import app.binding.SelectBoxItemBinding
import app.text.fixNewLine
import banner.upsell.BannerUpsellItem
import banner.upsell.BoxItemScrollListener

class BoxItemView<D, T : RecyclerView.ViewHolder>(
    context: Context,
    banner: BannerUpsellItem?,
    data: List<D>,
    onCreateViewHolder: ViewHolderCreator<T>,
    onBindViewHolder: ViewHolderBinder<T>,
    private val onAddOrderClick: () -> Unit
) : FrameLayout(context) {
    /**
     * Inflated without a parent, so init must add its root to this FrameLayout itself.
     */
    val binding =  SelectBoxItemBinding.inflate(LayoutInflater.from(context))
    val burstView: ImageView
        get() = binding.burstImage

    private val items: List<D> = data

    init {
        addView(binding.root)

        // With a null banner, the header keeps the layout's own text.
        if(banner != null) {
            binding.title.text = Html.fromHtml(banner.title)
            binding.subTitle.text = fixNewLine(banner.content)
            binding.price.text = banner.amountText
        }

        binding.addOrderButton.setOnClickListener {
            onAddOrderClick()
        }

        val adapter: InfiniteSizeAdapter<D, T> = InfiniteSizeAdapter(items, onCreateViewHolder, onBindViewHolder)

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.pager.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        binding.pager.layoutManager = layoutManager
        binding.pager.adapter = adapter

        binding.indicator.setCount(adapter.pageCount)
        // The indicator follows the adapter's pageCount, not the list size, and a pageCount of 1
        // hides it.
        binding.indicator.visibility = if (adapter.pageCount == 1) GONE else VISIBLE


        val snapHelper = PagerSnapHelper()

        snapHelper.attachToRecyclerView(binding.pager)


        binding.pager.addOnScrollListener(
            BoxItemScrollListener(
                snapHelper,
                this as BoxItemView<Any, RecyclerView.ViewHolder>,
                adapter as InfiniteSizeAdapter<Any, RecyclerView.ViewHolder>
            )
        )
    }

    /**
     * Relabels the add-order button; callers set it after construction.
     */
    fun setCtaButtonText(text: String){
        binding.addOrderButton.text = text

    }
}

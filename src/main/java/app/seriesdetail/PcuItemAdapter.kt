/*
 * Inflates one sample binding per page and loads the page's picture URL into it through the
 * display extension, which is also given the binding's progress view.
 */
package app.seriesdetail

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding2.SeriesDetailSamplesBinding
import app.imageloading2.display
import app.recycler.ViewBindingAdapter
import app.recycler.ViewBindingHolder

/**
 * Pages of the series detail sample pager: one picture each, with a spinner while it loads.
 */
class PcuItemAdapter : ViewBindingAdapter<SeriesDetailSamplesBinding, SampleImage>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<SeriesDetailSamplesBinding> {
        // The parent only supplies layout params here; passing false leaves adding the view to the
        // RecyclerView.
        val binding = SeriesDetailSamplesBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewBindingHolder(binding)
    }

    override fun onBindItem(holder: ViewBindingHolder<SeriesDetailSamplesBinding>, position: Int, data: SampleImage) {
        holder.binding.ivSample.display(data.url, holder.binding.progress)
    }
}

/*
 * Makes banner rows take the full width of the PcuListPage grid, while every other item takes one
 * column.
 */
package app.garlevel.seriespcu

import androidx.recyclerview.widget.GridLayoutManager
import app.recycler.TypedItem
import com.zalrolix.fpuk.R

class BannerSpanSizeLookup(private val pcuPage: PcuListPage) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val typedItem = pcuPage.adapter.getItem(position) as TypedItem
        return if (typedItem.viewType == R.layout.md_adapter_series_pcu_list_banner) {
            // With spanCount 2, a banner takes 2 spans, which is a whole row.
            pcuPage.spanCount
        } else {
            1
        }
    }
}

/*
 * Records the clicked index as the content's selection, then calls `onSelect` with that index and
 * the option read back from the adapter's items at that index.
 */
package bralaro

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.BottomSheetTextPickerContent

class PickerSelectionListener(val content: BottomSheetTextPickerContent) : SizeOptionAdapter.ItemClickListener {
    override fun onItemSelected(index: Int, option: SizeOption) {
        content.selectPosition = index
        val selectListener = content.selectListener
        val select = selectListener?.onSelect
        select?.invoke(
            content.selectPosition!!,
            content.adapter.items!![
                    content.selectPosition!!]!!
        )
    }
}

/*
 * Renders the album list's search row from a fixed layout, whatever item is bound. The keyboard's
 * search key is routed to a handler supplied by the caller.
 */
package app.gallery.albums

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.gallery6.GalleryItem
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R

/**
 * The search field row (view type 6); the keyboard's search action hands the field to onSearch.
 */
class SearchBarItemProvider<T : GalleryItem>(private val onSearch: (EditText) -> Boolean) : BaseItemProvider<T>() {

    override val itemViewType: Int get() = 6

    override val layoutId: Int get() = R.layout.g_item_album_search_bar

    override fun convert(helper: BaseViewHolder, item: T) {
        val editText = helper.getView<EditText>(R.id.et_album_search)
        // Each bind replaces the field's earlier listener. onSearch runs only for the search
        // action, and its result decides whether the action counts as handled; other actions
        // return false and keep their default handling.
        editText.setOnEditorActionListener { view, actionId, _ ->
            actionId == EditorInfo.IME_ACTION_SEARCH && onSearch(view as EditText)
        }
    }
}

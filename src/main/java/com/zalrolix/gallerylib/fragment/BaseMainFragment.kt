/*
 * Fixes root pages to a grid whose column count comes from an integer resource, and always turns
 * on item decoration.
 */
package com.zalrolix.gallerylib.fragment

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.fpuk.R
import app.activity.tracker.GalleryManager
import app.gallery6.GalleryItem
import app.gallery6.PageType

abstract class BaseMainFragment<T : GalleryItem, NXT, RES>
    : BaseGalleryContentPagingFragment<T, NXT, RES>() {

    val enabled = true

    /**
     * Built at construction from GalleryManager.context, so that context must exist before any
     * subclass is created. Every call returns this same manager.
     */
    private val layoutManager = GridLayoutManager(
        GalleryManager.context,
        GalleryManager.context.resources.getInteger(R.integer.g_album_column_count)
    )

    override fun getPageType(): PageType = PageType.PAGE_ROOT

    final override fun getLayoutManager2(): RecyclerView.LayoutManager {
        return layoutManager
    }

    final override fun shouldAddItemDecoration() = enabled
}

/*
 * Base for paged photo lists shown in a grid. The layout manager's span count comes from
 * GridColumns.getThumbnailWidth(), and a span lookup sizes each cell by its adapter view type. A
 * spacing decoration can be switched on through a property, and the span count is read again on
 * each resume.
 */
package com.zalrolix.gallerylib.fragment

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.fpuk.R
import app.activity.tracker.GalleryManager
import app.pager.GridSpacingDecoration
import app.grid.GridColumns
import app.gallery7.UiResources

abstract class BaseDriveFragment<NXT : Any, RES : Any> : BasePhotoFragment<NXT, RES>() {

    /**
     * Built at construction with GalleryManager.context, so that context must be ready before the
     * fragment is created.
     */
    val layoutManager = GridLayoutManager(
        /* context = */ GalleryManager.context,
        /* spanCount = */ GridColumns.getThumbnailWidth()
    ).apply {
        spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // View types 0 and 1 take the full row; type 3 and photo cells share it.
            override fun getSpanSize(position: Int): Int {
                // Integer division: with 12 spans, albumColumnCount 3 and a photo column count of
                // 4, type 3 spans 4 (three per row), photos span 3 (four per row), and types 0 and
                // 1 span 12.
                return when (adapter2.getItemViewType(position)) {
                    0 -> spanCount
                    3 -> GridColumns.getThumbnailWidth() / GridColumns.albumColumnCount
                    1 -> spanCount
                    else -> GridColumns.getThumbnailWidth() / GalleryManager.context.resources
                        .getInteger(R.integer.g_photo_column_count)
                }
            }
        }
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager = layoutManager

    var itemDecorationEnabled: Boolean = false
        set(enabled) {
            // The decoration is added only when the flag changes from false to true, so setting
            // true again does not stack spacing.
            if (enabled && !itemDecorationEnabled) {
                recyclerView.addItemDecoration(
                    GridSpacingDecoration(UiResources.getDp(8f).toInt())
                )
            }
            field = enabled
        }

    override fun onResume() {
        super.onResume()
        // Picks up any column setting changed while the fragment was away; the span lookup reads
        // its values on each call.
        layoutManager.spanCount = GridColumns.getThumbnailWidth()
    }
}

package com.zalrolix.screens.changelayout

import androidx.recyclerview.widget.RecyclerView
import app.display.ScreenUtils

// Start offset that centers the preview of the item at the given position on screen.
class CenterOffsetCalculator(private val fragment: BaseChangeLayoutFragment<Any, RecyclerView.ViewHolder>): (Int) -> Int{
    /**
     * Example: screen 1080, half width 400, spacing 40 gives (1080 - 840) / 2 = 120. position must
     * be a valid index into getPreviewItems.
     */
    override fun invoke(position: Int): Int{
        val screenWidth = ScreenUtils.getScreenSize(fragment.context).width
        val spacing = fragment.getPreviewSpacing()
        val previewWidth = fragment.getPreviewHalfWidth(fragment.getPreviewItems()[position]) * 2 + spacing
        return (screenWidth - previewWidth) / 2
    }
}

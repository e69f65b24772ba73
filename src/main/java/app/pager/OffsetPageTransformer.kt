package app.pager

import android.view.View
import androidx.viewpager2.widget.ViewPager2

// Shifts each page horizontally by offsetX times its position
class OffsetPageTransformer(val offsetX: Int): ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // Example: offsetX -40 moves the page at position 1 by -40 px.
        page.translationX = offsetX * position
    }
}

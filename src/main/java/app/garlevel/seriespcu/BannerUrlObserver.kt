/*
 * Reacts to changes of the carousel's selected item. It sizes the banner by device type and loads
 * the banner from the new value as a String. Once the banner callback runs, it posts layout work
 * to the view pager: it works out the side margin, hides the add button, turns off clipping, and
 * sets paddingHolder. CarouselListObserver reads that flag to decide whether to jump the pager.
 */
package app.garlevel.seriespcu

import kotlin.jvm.internal.Ref
import android.util.Size
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import app.display.ScreenUtils
import kotlin.math.max
import kotlin.math.min

class BannerUrlObserver(
    private val carouselPage: CarouselPage,
    private val paddingHolder: Ref.BooleanRef,
    private val sizeHolder: Ref.IntRef
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val banner = carouselPage.binding.banner
        // Device type ordinals 0 to 3 each map to a fixed fit size. Any other ordinal throws
        // NoWhenBranchMatchedException.
        banner.setFitSize(
            when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
                0 -> Size(1536, 547)

                1 -> Size(750, 400)

                2 -> Size(1440, 933)

                3 -> Size(750, 400)

                else -> throw NoWhenBranchMatchedException()
            }
        )
        // The value must be a String. BannerView runs the callback only once the banner image is
        // shown, so reaching it means the banner is readable.
        carouselPage.binding.banner.updateBanner(value as String) {
            val isReadable = true
            // post defers the layout work to the pager's message queue, after the current work on
            // it.
            carouselPage.binding.viewPager.post {
                val screenWidth = ScreenUtils.getScreenWidth(carouselPage.binding.viewPager.context)
                // If the screen is 1080 px wide and dp2px gives 180 for 60 and 960 for 320, the
                // carousel width is min(900, 960) = 900.
                val carouselWidth = min(screenWidth - ScreenUtils.dp2px(60f), ScreenUtils.dp2px(320f))
                // Continuing the example: (1080 − 900) / 2 = 90, and max(90, dp2px(20) = 60) gives
                // a margin of 90.
                val margin = max((screenWidth - carouselWidth) / 2, ScreenUtils.dp2px(20f))
                carouselPage.binding.addButton.visibility = if (isReadable) View.GONE else View.VISIBLE
                carouselPage.binding.viewPager.setPageTransformer(
                    CompositePageTransformer().apply {
                        addTransformer(MarginPageTransformer(margin))
                    }
                )
                // CarouselListObserver reads this flag before moving the pager to its starting
                // position.
                paddingHolder.element = isReadable

                carouselPage.binding.viewPager.apply {
                    clipToPadding = false
                    // ViewPager2's first child is its internal RecyclerView, so clipping is turned
                    // off on the pager, that child and the root together, which lets pages draw
                    // outside their own bounds.
                    clipChildren = !isReadable
                    (getChildAt(0) as ViewGroup).clipChildren = !isReadable
                }
                carouselPage.binding.root.clipChildren = !isReadable
            }
        }
    }
}

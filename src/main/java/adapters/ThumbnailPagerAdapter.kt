package adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide

/**
 * Pages of a product's image carousel, one image each. Shows nothing until dataReady is set.
 * bigImageUrls holds the full-size image of each page, in the same order as imageUrls.
 */
class ThumbnailPagerAdapter : PagerAdapter() {
    var imageUrls: MutableList<String?> = ArrayList()
    var bigImageUrls: MutableList<String?> = ArrayList()
    var dataReady = false
    var productId: String? = null
    var productTitle: String? = null

    override fun getCount(): Int = if (dataReady) imageUrls.size else 0

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(container.context)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.contentDescription = productTitle
        Glide.with(imageView).load(imageUrls[position]).into(imageView)
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    // Lets notifyDataSetChanged rebuild every page when the product's images arrive.
    override fun getItemPosition(item: Any): Int = POSITION_NONE
}

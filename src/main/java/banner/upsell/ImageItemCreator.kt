package banner.upsell

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.screens.changelayout.ViewHolderCreator

/**
 * Creates the gift box card's pages: a full-size ImageView each, held by an ImageViewHolder for
 * ImageItemBinder.
 */
class ImageItemCreator : ViewHolderCreator<RecyclerView.ViewHolder> {
    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return ImageViewHolder(imageView)
    }
}
